package com.welronix.ui.interfaces;

import com.welronix.util.Point;

/**
 * This interface indicates that a node may be explicitly positioned.
 *
 */
public interface Movable
{
    /**
     * Returns the object's current position in pixel coordinates.  This value is the
     * position of the upper-left corner of the object's frame.
     * @return the current position in pixel coordinates
     */
    public Point getPosition();
    
    /**
     * Returns the object's current x position in pixels.
     * @return the current x position in pixel coordinates
     */
    public int getX();
    
    /**
     * Returns the object's current y position in pixels.
     * @return the current y position in pixel coordinates
     */
    public int getY();
    
    /**
     * Sets the node's position.  The position refers to the upper-left corner of the node's frame, in pixel
     * coordinates.
     * @param newPos the new position in pixel coordinates
     */
    public void setPosition(Point newPos);
    /**
     * Sets the node's position.  The position refers to the upper-left corner of the node's frame, in pixel
     * coordinates.
     * @param x x coordinate
     * @param y y coordinate
     */
    public void setPosition(int x, int y);
    /**
     * Sets the node's position.  The position refers to the upper-left corner of the node's frame, in pixel
     * coordinates.
     * @param x x coordinate
     * @param y y coordinate
     */
    public void setPosition(float x, float y);
    
    /**
     * Sets the node's x position in pixels.
     * @param x the new x position in pixel coordinates
     */
    public void setX(int x);
    /**
     * Sets the node's y position in pixels.
     * @param y the new y position in pixel coordinates
     */
    public void setY(int y);
}
