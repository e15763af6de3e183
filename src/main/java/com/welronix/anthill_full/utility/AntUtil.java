/*
 * Static helpers for sprite animations and for picking screen points, most of them measured
 * against Director.screenSize. The offscreen helpers place a point half of the given xSpace or
 * ySpace beyond a screen edge.
 */
package com.welronix.anthill_full.utility;

import com.welronix.ui.Director;
import com.welronix.ui.action.SpriteAnimation;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Size;

import java.util.Vector;

public class AntUtil {
	public static SpriteAnimation makeAnimation(Sprite sprite, float duration, String[] frames){
        Vector frameList = new Vector();
        for (int i = 0; i < frames.length; i++){
            frameList.addElement(frames[i]);
        }
        return new SpriteAnimation(duration, sprite, frameList);
    }
	
	/**
	 * Moves the point past whichever screen edge is nearest, changing only that axis; a tie goes
	 * to the top or bottom edge. On a 480 by 320 screen, (100, 200) is 100 from the left and 120
	 * from the bottom, so the result is (-xSpace/2, 200).
	 */
	public static Point nearestOffscreenPoint(Point point, float xSpace, float ySpace){
		float x = point.getXf();
		float y = point.getYf();
		boolean leftSide = (x < Director.screenSize.getWidthf() / 2) ? true : false;
		boolean topSide = (y < Director.screenSize.getHeightf() / 2) ? true : false;
		boolean closerHorizontally = ((leftSide) ? x : (Director.screenSize.getWidthf() - x)) < ((topSide) ? y : (Director.screenSize.getHeightf() - y)) ? true : false;
		if (closerHorizontally) {
			x = leftSide ? (-xSpace / 2) : (Director.screenSize.getWidthf() + xSpace / 2);
		} else {
			y = topSide ? (-ySpace / 2) : (Director.screenSize.getHeightf() + ySpace / 2);
		}
		return Point.makePoint(x, y);
	}
	
	/**
	 * Returns where the ray from point2 through point1 leaves the box: it first meets the left or
	 * right side using the line y = mx + b, and if that y lies outside the box it is clamped to
	 * the top or bottom and x is solved back from the line. With equal x values the ray is
	 * vertical and hits the top or bottom directly.
	 */
	public static Point radialOffscreenPointForPoint(Point point1, Point point2, Size box){
		//y=mx+b
		float m = (point2.getYf() - point1.getYf()) / (point2.getXf() - point1.getXf());
		float b = point2.getYf() - m * point2.getXf();
		float y,x;
		float p1x = point1.getXf();
		float p1y = point1.getYf();
		if (p1x > point2.getXf()){
			x = box.getWidthf();
			y = m * x + b;
		}else if (p1x < point2.getXf()){
			x = 0;
			y = b;
		}else{
			x = point2.getXf();
			if (p1y < point2.getYf()){
				y = 0;
			}else{
				y = box.getHeightf();
			}
		}
		if (y < 0 || y > box.getHeightf()){
			y = (y < 0) ? 0 : box.getHeightf();
			x = (y - b) / m;
		}
		return Point.makePoint(x, y);
	}
	
	public static Point rndOffscreenPoint(float xSpace, float ySpace){
        Size view = Director.screenSize;
        float x, y;
        boolean leftRightSide = Util.rndBool();
        boolean minSide = Util.rndBool();
        float bound = Util.frnd(0, (leftRightSide) ? view.getHeightf() : view.getWidthf());
        x = (leftRightSide) ? (minSide) ? -xSpace / 2 : (Director.screenSize.getWidthf() + xSpace / 2) : bound;
        y = (leftRightSide) ? bound : (minSide) ? (-ySpace / 2) : (Director.screenSize.getHeightf() + ySpace / 2);
        return Point.makePoint(x, y);
    }
	
	public static Point rndOnscreenPoint(int edgeBuffer){
		Size view = Director.screenSize;
		float x, y;
		x = Util.frnd(edgeBuffer, view.getWidthf() - edgeBuffer);
		y = Util.frnd(edgeBuffer, view.getHeightf() - edgeBuffer);
		return Point.makePoint(x, y);
	}
}
