package com.welronix.ui.node;

import com.welronix.ui.FontTextureAtlas;
import com.welronix.ui.Node;
import com.welronix.ui.Texture2D;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.interfaces.Colorable;
import com.welronix.ui.interfaces.Fadable;
import com.welronix.ui.interfaces.Movable;
import com.welronix.ui.interfaces.Rotatable;
import com.welronix.ui.interfaces.Scalable;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

/**
 * Atlas Sprites are sprites that are drawn using an AtlasSpriteGroup.
 *
 * <p><b>Restrictions</b></p>
 * <ul>
 * 	<li> AtlasSprites must be added to an AtlasSpriteGroup.
 * </ul>
 */
public class AtlasSprite extends Node implements Movable, Scalable, Fadable, Colorable, Rotatable
{
    /**
     * The sprite group this AtlasSprite belongs to.
     */
    AtlasSpriteGroup parentGroup;

    /**
     * The atlas the Sprite uses.
     */
    TextureAtlas atlas;

    /**
     * The current index in this sprite's parent group.
     */
    int index;

    /**
     * The sprite's position.
     */
    protected float x, y;

    /**
     * the height and width of the AtlasSprite's texture at scale 1.0.
     */
    protected float width, height;

    /**
     * Anchor point of the sprite.
     */
    protected float ax, ay;

    /**
     * Sprite scale.
     */
    protected float scaleX = 1.0f, scaleY = 1.0f;

    /**
     * Rotation of the sprite, in radians.
     */
    protected float rotation;

    /**
     * Color of the sprite.
     */
    protected float r = 1, g = 1, b = 1, a = 1;

    /**
     * Opacity inherited from the sprite's ancestors.
     */
    protected float ancestorAlpha = 1;

    /**
     * The sprite's actual opacity, which reflects that ancestors' opacity and the sprite's own opacity.
     */
    protected float premultipliedAlpha = 1;

    /**
     * The red, green, blue, and alpha color components, scaled to be 0-255
     */
    protected byte byteRed = (byte) 0xff, byteGreen = (byte) 0xff, byteBlue = (byte) 0xff, byteAlpha = (byte) 0xff;

    /**
     * Texture coordinates are in texture-size fractions, like the border inset derived in
     * setSubtexture.
     */
    protected float texMinX, texMinY, texMaxX, texMaxY;

    /**
     * The bits select the case in updateVertices and must match the state: rotation bit when
     * rotation != 0, scale bit when either scale != 1, anchor bit when either anchor != 0. All
     * eight combinations have a case. A stale bit makes a shortcut path skip a transform.
     */
    private static final int NONE = 0;
    private static final int ROTATION_BIT = 1 << 0;
    private static final int SCALE_BIT = 1 << 1;
    private static final int NO_ANCHOR = ROTATION_BIT | SCALE_BIT;
    private static final int ANCHOR_BIT = 1 << 2;

    // Combinations used as cases in updateVertices:
    private static final int NO_SCALE = ROTATION_BIT | ANCHOR_BIT;
    private static final int NO_ROTATION = SCALE_BIT | ANCHOR_BIT;
    private static final int ALL = ROTATION_BIT | SCALE_BIT | ANCHOR_BIT;

    private int transformationType;

    /**
     * Default constructor.
     */
    public AtlasSprite()
    {
        // The setters cast getParentNode() to AtlasSpriteGroup, so this sprite must be added to a
        // group before any of them is called.
        super();
    }

    /**
     * Constructor that immediately sets the image name. Must be added to an AtlasSpriteGroup.
     *
     * @param imageName the name of the sprite inside the Atlas.
     * @param group the AtlasSpriteGroup this sprite belongs to.
     */
    public AtlasSprite(String imageName, AtlasSpriteGroup group)
    {
        // Must come first, because setSubtexture reaches the group through getParentNode().
        group.addChild(this);
        setSubtexture(group.getAtlas().getInfoForSprite(imageName), 0);
    }

    /**
     * Constructor that immediately sets the image name and the borderSize. Must be added to an AtlasSpriteGroup.
     *
     * @param imageName the name of the sprite inside the Atlas.
     * @param borderSize removes parts of the image based on the pixel size.
     * @param group the AtlasSpriteGroup this sprite belongs to.
     */

    public AtlasSprite(String imageName, int borderSize, AtlasSpriteGroup group)
    {
        group.addChild(this);
        setSubtexture(group.getAtlas().getInfoForSprite(imageName), borderSize);
    }

    // Used to set the image with a border.
    private void setSubtexture(TextureAtlas.SubtextureInfo info, int borderSize)
    {
        // A null info leaves size and texture coordinates unchanged.
        if (info == null)
        {
            return;
        }
        if (borderSize == 0)
        {
            // Vertices are rebuilt only when the unscaled size changes. Texture coordinates are
            // always pushed afterwards.
            if (info.width != width || info.height != height)
            {
                this.width = info.width;
                this.height = info.height;
                ((AtlasSpriteGroup) getParentNode()).updateVerticesForSprite(this);
            }
            this.texMinX = info.texMinX;
            this.texMaxX = info.texMaxX;
            this.texMinY = info.texMinY;
            this.texMaxY = info.texMaxY;

        }
        else
        {
            Texture2D texture = ((AtlasSpriteGroup) getParentNode()).getAtlas().getTexture();
            // Converts the border from pixels to texture-coordinate units. A border of 2 on a
            // 512-pixel-wide texture insets each side by 2/512 = 0.00390625. A 40-pixel-wide image
            // then becomes 36 pixels wide.
            float texMinXDiff = (float) borderSize / texture.getWidth();
            float texMinYDiff = (float) borderSize / texture.getHeight();
            if (info.width - borderSize * 2 != width || info.height - borderSize * 2 != height)
            {
                this.width = info.width - borderSize * 2;
                this.height = info.height - borderSize * 2;
                ((AtlasSpriteGroup) getParentNode()).updateVerticesForSprite(this);
            }
            this.texMinX = info.texMinX + texMinXDiff;
            this.texMaxX = info.texMaxX - texMinXDiff;
            this.texMinY = info.texMinY + texMinYDiff;
            this.texMaxY = info.texMaxY - texMinYDiff;
        }
        ((AtlasSpriteGroup) getParentNode()).updateTextureCoordinatesForSprite(this);
    }

    /**
     * Returns the current blue channel value.
     *
     * @return the current blue channel value.
     */
    @Override
    public float getBlue()
    {
        return b;
    }

    /**
     * Returns the sprite's color as an RGBAColor object.
     *
     * @return the color of the sprite.
     */
    @Override
    public RGBAColor getColor()
    {
        return new RGBAColor(r, g, b, a);
    }


    /**
     * Returns the current green channel value.
     *
     * @return the current green channel value.
     */
    @Override
    public float getGreen()
    {
        return g;
    }

    /**
     * Returns the height of the sprite in points, multiplies the height of the sprite at scale 1.0 by the sprite scale.
     *
     * @return the height of the sprite.
     */
    public float getHeight()
    {
        return height * scaleY;
    }

    /**
     * Returns the sprite's opacity, not including the opacity of the sprite's ancestors.
     *
     * @return the sprite's opacity
     */
    @Override
    public float getOpacity()
    {
        return a;
    }

    /**
     * Returns the sprite's current position in pixel coordinates.
     *
     * @return the sprite's position as a Point in pixel coordinates.
     */
    @Override
    public Point getPosition()
    {
        return new Point.Float(x, y);
    }

    /**
     * Returns the current red channel value.
     *
     * @return the current red channel value.
     */
    @Override
    public float getRed()
    {
        return r;
    }

    /**
     * Returns the sprite's current rotation in radians.
     *
     * @return the current rotation in radians.
     */
    @Override
    public float getRotation()
    {
        return rotation;
    }


    /**
     * The scale on the X axis.
     *
     * @return the ScaleX.
     */
    @Override
    public float getScaleX()
    {
        return scaleX;
    }

    /**
     * The scale on the Y axis.
     *
     * @return the ScaleY.
     */
    @Override
    public float getScaleY()
    {
        return scaleY;
    }

    /**
     * Returns the sprite's current size in pixels, scales the width and height of the texture by the sprite's scaling ratios.
     *
     * @return the size in pixels as a Size object.
     */
    public Size.Float getSize()
    {
        return new Size.Float(width * scaleX, height * scaleY);
    }

    /**
     * Returns the width of the sprite in points, multiplies the width of the sprite at scale 1.0 by the sprite scale.
     *
     * @return the width of the sprite in points.
     */
    public float getWidth()
    {
        return width * scaleX;
    }

    /**
     * Returns the AtlasSprite's current x position.
     *
     * @return the x position as an int.
     */
    @Override
    public int getX()
    {
        // The cast truncates toward zero: 3.7 gives 3 and -0.5 gives 0.
        return (int)x;
    }

    /**
     * Returns the AtlasSprite's precise x position.
     *
     * @return the x position as a float.
     */
    public float getXf()
    {
        return x;
    }


    /**
     * Return the position of the Sprite on the y axis
     *
     * @return the Y position as an int.
     */
    @Override
    public int getY()
    {
        return (int)y;
    }

    /**
     * Return the precise position of the Sprite on the y axis
     *
     * @return the Y position as a float.
     */
    public float getYf() 
    {
        return y;
    }


    /**
     * Takes in the opacity of any parent nodes.
     *
     * @param opacity sets the float opacity of ancestors.
     */
    protected void setAncestorOpacity(float opacity)
    {
        // The cached bytes are premultiplied by the combined alpha. r = 1, a = 0.5 and ancestor
        // 0.5 give 0.25, so byteRed and byteAlpha are both 63. Values above 127 become negative
        // bytes but keep the 0-255 bit pattern. Components are assumed to be in 0..1; a product
        // above 255 wraps in the cast. Unlike setColor, this only recomputes the bytes and does
        // not call updateColorForSprite.
        ancestorAlpha = opacity;
        premultipliedAlpha = a * ancestorAlpha;
        byteRed = (byte) (r * 255 * premultipliedAlpha);
        byteGreen = (byte) (g * 255 * premultipliedAlpha);
        byteBlue = (byte) (b * 255 * premultipliedAlpha);
        byteAlpha = (byte) (premultipliedAlpha * 255);
    }

    /**
     * Sets the sprite's anchor point as a fraction of its size, e.g. {@code (.5, .5)} for the center.
     * The position is adjusted so the sprite stays where it is on screen.
     *
     * @param _ax the sprite's x anchor point.
     * @param _ay the sprite's y anchor point.
     */
    public void setAnchorPoint(float _ax, float _ay)
    {
        // Shifts the position by the anchor change, rotated and scaled, so that every corner
        // computed in updateVertices stays where it was. No vertex refresh is needed for that
        // reason. With width 100, no rotation and scale 1, moving the anchor from 0 to 0.5 adds 50
        // to x, and the left edge stays at x - 50.
        float newXOffset = width * _ax;
        float newYOffset = height * _ay;
        float cos = (float) Math.cos(rotation);
        float sin = (float) Math.sin(rotation);
        float oldXOffset = width * ax;
        float oldYOffset = height * ay;
        x = x + ((newXOffset - oldXOffset) * cos * scaleX + (oldYOffset - newYOffset) * sin * scaleY);
        y = y + ((newXOffset - oldXOffset) * sin * scaleX + (newYOffset - oldYOffset) * cos * scaleY);
        ax = _ax;
        ay = _ay;
        if (ax != 0 || ay != 0)
            transformationType |= ANCHOR_BIT;
        else
            transformationType &= ~ANCHOR_BIT;
    }

    /**
     * Sets the blue channel of the sprite to the given value.
     *
     * @param _b The desired value.
     */
    @Override
    public void setBlue(float _b)
    {
        b = _b;
        // Uses the current premultipliedAlpha, so the byte stays consistent with the alpha already
        // set.
        byteBlue = (byte) (255 * premultipliedAlpha * _b);
        ((AtlasSpriteGroup) getParentNode()).updateColorForSprite(this);
    }

    /**
     * Sets the displayed character for a font if the sprite belongs to an AtlasSpriteGroup that contains a font texture.
     *
     * @param character the character to display
     */
    public void setCharacter(char character)
    {
        // The group's atlas must be a FontTextureAtlas; any other atlas throws ClassCastException
        // here.
        setSubtexture(((FontTextureAtlas) ((AtlasSpriteGroup) getParentNode()).getAtlas()).getInfoForCharacter(character),
                0);
    }

    /**
     * Sets the displayed color of the sprite to the given values.
     *
     * @param _r red
     * @param _g green
     * @param _b blue
     * @param _a alpha
     */
    @Override
    public void setColor(float _r, float _g, float _b, float _a)
    {
        r = _r;
        g = _g;
        b = _b;
        a = _a;
        premultipliedAlpha = ancestorAlpha * a;
        byteRed = (byte) (255 * r * premultipliedAlpha);
        byteGreen = (byte) (255 * g * premultipliedAlpha);
        byteBlue = (byte) (255 * b * premultipliedAlpha);
        byteAlpha = (byte) (premultipliedAlpha * 255);
        ((AtlasSpriteGroup) getParentNode()).updateColorForSprite(this);
    }

    /**
     * Sets the Colorable object's current color using an RGBAColor object.
     *
     * @param color Sets the Component with rgba values.
     */
    @Override
    public void setColor(RGBAColor color)
    {
        setColor(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Sets the green channel of the sprite to the given value.
     *
     * @param _g The desired value.
     */
    @Override
    public void setGreen(float _g)
    {
        g = _g;
        byteGreen = (byte) (255 * premultipliedAlpha * _g);
        ((AtlasSpriteGroup) getParentNode()).updateColorForSprite(this);
    }

    /**
     * Sets the height of the sprite in points. This modifies the scale ratio that the sprite is used such that the height will be set
     * to the given height parameter. By default, an image will be drawn at its native size; to make it larger or smaller, use {@link #setScale}.
     *
     * @param height the height of the sprite.
     */
    public void setHeight(float height)
    {
        // The parameter hides the field. width * scaleX keeps the current on-screen width.
        setRect(x, y, width * scaleX, height);
    }

    /**
     * Changes the displayed image for the sprite, must contain the image name inside the Atlas/Texture2D given.
     *
     * @param imageName the name of the image to display.
     */
    public void setImage(String imageName)
    {
        setSubtexture(((AtlasSpriteGroup) getParentNode()).getAtlas().getInfoForSprite(imageName), 0);
    }

    /**
     * Sets the sprite's opacity, not including the opacity of the sprite's ancestors.
     *
     * @param _a The desired value.
     */
    @Override
    public void setOpacity(float _a)
    {
        a = _a;
        premultipliedAlpha = ancestorAlpha * a;
        byteAlpha = (byte) (premultipliedAlpha * 255);
        byteRed = (byte) (premultipliedAlpha * 255 * r);
        byteGreen = (byte) (premultipliedAlpha * 255 * g);
        byteBlue = (byte) (premultipliedAlpha * 255 * b);
        ((AtlasSpriteGroup) getParentNode()).updateColorForSprite(this);
    }

    /**
     * Sets the position of the sprite in pixels.
     *
     * @param _x the sprite's new x position.
     * @param _y the sprite's new y position.
     */
    @Override
    public void setPosition(float _x, float _y)
    {
        setRect(_x, _y, width * scaleX, height * scaleY);
    }

    /**
     * Sets the position of the sprite in pixels.
     *
     * @param _x the x position.
     * @param _y the y position.
     */
    @Override
    public void setPosition(int _x, int _y)
    {
        setRect(_x, _y, width * scaleX, height * scaleY);
    }

    /**
     * Sets the position of the sprite in pixels.
     *
     * @param pos new position.
     */
    @Override
    public void setPosition(Point pos)
    {
        setRect(pos.getXf(), pos.getYf(), width * scaleX, height * scaleY);
    }

    /**
     * Sets the position, scale and rotation of the sprite in a single call.
     *
     * @param _x x coordinate of new position
     * @param _y y coordinate of new position
     * @param scaleX scale in the X direction. Takes in a float.
     * @param scaleY scale in the Y direction. Takes in a float.
     * @param rotation in radians, the direction in which the sprite will be rotated.
     */
    public void setPositionScalingAndRotation(float _x, float _y, float scaleX, float scaleY, float rotation)
    {
        // The rotation bit is set before setRect. setRect pushes vertices only when position or
        // size differs, so a changed rotation refreshes the group here as well.
        boolean rotationChanged = this.rotation != rotation;
        this.rotation = rotation;
        if (this.rotation != 0)
            transformationType |= ROTATION_BIT;
        else
            transformationType &= ~ROTATION_BIT;
        setRect(_x, _y, width * scaleX, height * scaleY);
        if (rotationChanged)
            ((AtlasSpriteGroup) getParentNode()).updateVerticesForSprite(this);
    }

    /**
     * This function takes the position, a height, and width and applies it to the sprite. The scale is derived
     * from the given size and the size of the texture.
     *
     * @param _x new x position
     * @param _y new y position
     * @param width to be applied to the sprite.
     * @param height to be applied to the sprite
     */
    public void setRect(float _x, float _y, float width, float height)
    {
        // Returns without touching the group when position and on-screen size are unchanged. The
        // width and height here are the final on-screen sizes, and scale is derived from them. A
        // texture width of 64 and a requested width of 128 give scaleX 2. With a zero texture size
        // the scale is left as it was.
        if (_x != x || _y != y || width != this.width * scaleX || height != this.height * scaleY)
        {
            x = _x;
            y = _y;
            if (this.width != 0 && this.height != 0)
            {
                scaleX = width / this.width;
                scaleY = height / this.height;
            }

            // Exact float comparison: only a scale of exactly 1 clears the bit.
            if (scaleX == 1 && scaleY == 1)
                transformationType &= ~SCALE_BIT;
            else
                transformationType |= SCALE_BIT;

            ((AtlasSpriteGroup) getParentNode()).updateVerticesForSprite(this);
        }

    }

    /**
     * This function takes a rectangles position, height, and width and applies it to the sprite.
     *
     * @param rect the Rectangle to be applied to the sprite.
     */
    public void setRect(Rect rect)
    {
        setRect(rect.getXf(), rect.getYf(), rect.getWidthf(), rect.getHeightf());
    }

    /**
     * Sets the red channel of the sprite to the given value.
     *
     * @param _r The desired value.
     */
    @Override
    public void setRed(float _r)
    {
        r = _r;
        byteRed = (byte) (255 * premultipliedAlpha * _r);
        ((AtlasSpriteGroup) getParentNode()).updateColorForSprite(this);
    }

    /**
     * Sets the rotation of the sprite.
     *
     * @param radians rotation in radians.
     */
    @Override
    public void setRotation(float radians)
    {
        // An unchanged rotation causes no vertex update.
        if (rotation != radians)
        {
            rotation = radians;
            if (rotation != 0)
                transformationType |= ROTATION_BIT;
            else
                transformationType &= ~ROTATION_BIT;
            ((AtlasSpriteGroup)getParentNode()).updateVerticesForSprite(this);
        }
    }

    /**
     * Sets the x and y scale of the sprite to the given value.
     *
     * @param newScale Scale in the x and y directions. Takes in a Float.
     */
    @Override
    public void setScale(float newScale)
    {
        setScale(newScale, newScale);
    }

    /**
     * Sets the scale of the sprite in the x and y directions.
     *
     * @param scaleX Scale in the X direction. Takes in a Float.
     * @param scaleY Scale in the Y direction. Takes in a Float.
     */
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        setRect(x, y, width * scaleX, height * scaleY);
    }

    /**
     * Sets the size of the sprite in points.  By default, an image will be drawn at its native size;
     * to make it larger or smaller, use {@link #setScale}.
     *
     * @param width the width of the sprite.
     * @param height the height of the sprite.
     */
    public void setSize(float width, float height)
    {
        setRect(x, y, width, height);
    }

    /**
     * Sets the size of the sprite in points.  By default, an image will be drawn at its native size;
     * to make it larger or smaller, use {@link #setScale}.
     *
     * @param size the new size of the sprite.
     */
    public void setSize(Size size)
    {
        setRect(x, y, size.getWidthf(), size.getHeightf());
    }

    /**
     * Sets the texture coordinates that the AtlasSprite uses.
     * @param texMinX the minimum x value for the texture.
     * @param texMaxX the maximum x value for the texture.
     * @param texMinY the minimum y value for the texture.
     * @param texMaxY the maximum y value for the texture.
     */
    void setTexture(float texMinX, float texMaxX, float texMinY, float texMaxY)
    {
        // Stores the coordinates only. The group is not notified here.
        this.texMinX = texMinX;
        this.texMaxX = texMaxX;
        this.texMinY = texMinY;
        this.texMaxY = texMaxY;
    }

    /**
     * Sets the width for the AtlasSprite and applies that change to the AtlasSpriteGroup.
     * @param width the new width.
     */
    public void setWidth(float width)
    {
        setRect(x, y, width, height * scaleY);
    }

    /**
     * Sets the x postion of the AtlasSprite to the newX position and applies the change to the AtlasSpriteGroup..
     * @param newX the x coord for the new sprite position.
     */
    public void setX(float newX)
    {
        setRect(newX, y, width * scaleX, height * scaleY);
    }

    /**
     * Sets the x postion of the AtlasSprite to the newX position and applies the change to the AtlasSpriteGroup.
     * @param newX the x coord for the new sprite position.
     */
    @Override
    public void setX(int newX)
    {
        setRect(newX, y, width * scaleX, height * scaleY);
    }

    /**
     * Sets the y postion of the AtlasSprite to the newY position and applies the change to the AtlasSpriteGroup.
     * @param newY the y coord for the new sprite position.
     */
    public void setY(float newY)
    {
        setRect(x, newY, width * scaleX, height * scaleY);
    }

    /**
     * Sets the y postion of the AtlasSprite to the newY position and applies the change to the AtlasSpriteGroup.
     * @param newY the y coord for the new sprite position.
     */
    @Override
    public void setY(int newY)
    {
        setRect(x, newY, width * scaleX, height * scaleY);
    }

    /**
     * Fills the given array with the x,y points of the sprite's four corners, starting at top left and going
     * clockwise, after applying any anchor offset, scaling or rotation.
     */
    final void updateVertices(float[] vertices)
    {
        // Fills 8 floats: x,y for the top-left, top-right, bottom-right and bottom-left corners.
        // Each case is a shortcut that skips the transforms whose bits are clear.
        switch (transformationType)
        {
            case NONE:
                vertices[0*2 + 0] = x;
                vertices[0*2 + 1] = y;

                vertices[1*2 + 0] = x+width;
                vertices[1*2 + 1] = y;

                vertices[2*2 + 0] = x+width;
                vertices[2*2 + 1] = y+height;

                vertices[3*2 + 0] = x;
                vertices[3*2 + 1] = y+height;
                return;
            case ROTATION_BIT:
            case NO_ANCHOR:
            case NO_SCALE:
            case ALL:
                float cos = (float) Math.cos(rotation), sin = (float) Math.sin(rotation);

                final float anchorXOffset = width*ax;
                final float anchorYOffset = height*ay;

                // Unrolled 2x2 matrix multiply.  Right column of rotation matrix is negative to rotate clockwise,
                // since positive Y is downward
                final float cosXScale = cos*this.scaleX, cosYScale = cos*this.scaleY;
                final float sinXScale = sin*this.scaleX, sinYScale = sin*this.scaleY;
                final float ySinA = anchorYOffset*sinYScale;
                final float rotLeft = x - anchorXOffset*cosXScale;
                final float xSinA = -anchorXOffset*sinXScale;
                final float rotTop = y - anchorYOffset*cosYScale;
                final float rotRight = cosXScale*(width - anchorXOffset) + x;
                final float rightSin = sinXScale*(width - anchorXOffset);
                final float bottomSin = (anchorYOffset - height)*sinYScale;
                final float rotBottom = cosYScale*(height - anchorYOffset) + y;

                // Upper left corner:
                vertices[0] = ySinA + rotLeft;
                vertices[1] = xSinA + rotTop;

                // Upper right:
                vertices[2] = ySinA + rotRight;
                vertices[3] = rightSin + rotTop;
                // Lower right:
                vertices[4] = rotRight + bottomSin;
                vertices[5] = rightSin + rotBottom;

                // Lower left:
                vertices[6] = bottomSin + rotLeft;
                vertices[7] = rotBottom + xSinA;
                return;
            case SCALE_BIT:
            case NO_ROTATION:
                // Anchored scaling without rotation. With x = 100, width 40, ax 0.5 and scaleX 2:
                // leftA = 20, left = 60 and right = 140.
                float leftA = width*this.ax;
                float topA = height*this.ay;
                float left = x - leftA*scaleX;
                float top = y - topA*scaleY;
                float right = x + (width - leftA)*scaleX;
                float bottom = y + (height - topA)*scaleY;

                vertices[0*2 + 0] = left;
                vertices[0*2 + 1] = top;

                vertices[1*2 + 0] = right;
                vertices[1*2 + 1] = top;

                vertices[2*2 + 0] = right;
                vertices[2*2 + 1] = bottom;

                vertices[3*2 + 0] = left;
                vertices[3*2 + 1] = bottom;
                return;
            // Anchor only. With x = 100, width 40 and ax 0.5, the quad spans 80 to 120.
            case ANCHOR_BIT:  // Rotation/scaling default to zero
                float scaledXOffset = width*this.ax;
                float scaledYOffset = height*this.ay;
                float fixedLeft = x - scaledXOffset;
                float fixedTop = y - scaledYOffset;

                vertices[0*2 + 0] = fixedLeft;
                vertices[0*2 + 1] = fixedTop;

                vertices[1*2 + 0] = fixedLeft + width;
                vertices[1*2 + 1] = fixedTop;

                vertices[2*2 + 0] = fixedLeft + width;
                vertices[2*2 + 1] = fixedTop + height;

                vertices[3*2 + 0] = fixedLeft;
                vertices[3*2 + 1] = fixedTop + height;
                return;
        }
    }

    /**
     * Same corner order as updateVertices: min/min, max/min, max/max, min/max.
     */
    final void updateTextureCoordinates(float[] textureCoordinates)
    {
        textureCoordinates[0*2 + 0] = texMinX;
        textureCoordinates[0*2 + 1] = texMinY;

        textureCoordinates[1*2 + 0] = texMaxX;
        textureCoordinates[1*2 + 1] = texMinY;

        textureCoordinates[2*2 + 0] = texMaxX;
        textureCoordinates[2*2 + 1] = texMaxY;

        textureCoordinates[3*2 + 0] = texMinX;
        textureCoordinates[3*2 + 1] = texMaxY;
    }

    // One RGBA entry per vertex
    final void updateColor(byte[] rgba)
    {
        rgba[0*4 + 0] = byteRed;
        rgba[1*4 + 0] = byteRed;
        rgba[2*4 + 0] = byteRed;
        rgba[3*4 + 0] = byteRed;

        rgba[0*4 + 1] = byteGreen;
        rgba[1*4 + 1] = byteGreen;
        rgba[2*4 + 1] = byteGreen;
        rgba[3*4 + 1] = byteGreen;

        rgba[0*4 + 2] = byteBlue;
        rgba[1*4 + 2] = byteBlue;
        rgba[2*4 + 2] = byteBlue;
        rgba[3*4 + 2] = byteBlue;

        rgba[0*4 + 3] = byteAlpha;
        rgba[1*4 + 3] = byteAlpha;
        rgba[2*4 + 3] = byteAlpha;
        rgba[3*4 + 3] = byteAlpha;
    }
}
