package com.welronix.ui.node;

import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;
import com.welronix.util.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Sprite is a class that represents a potentially moving node on the screen.
 * A sprite is comprised of an image and a position. You can move the sprite or
 * change the image it uses.
 */
public class Sprite extends View {
	/**
	 * Crop region in normalised texture units (0..1). The default covers the whole texture.
	 */
	private Rect.Float cropRect = new Rect.Float();

	/**
	 * Unit quad in triangle-strip order: (0,0), (1,0), (0,1), (1,1).
	 */
	static final float[] UNIT_VERTICES = { 0, 0, 1, 0, 0, 1, 1, 1 };

	private float[] vertices = new float[8];
	private float[] textureCoordinates = new float[8];

	private static final int VERTEX_COUNT = 4;

	public boolean allowsLargerRect;
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;

	public Sprite() {
		// GL pointers need direct buffers in native byte order, at 4 bytes per float.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();

		setInteractionEnabled(false);
		cropRect.w = 1;
		cropRect.h = 1;
		cropRect.x = 0;
		cropRect.y = 0;
		// default to complete quad
		resetTextureCoordinates();
	}

	/**
	 * Create a Sprite with the given image.
	 * 
	 * @param image The image for the node
	 */
	public Sprite(Texture2D image) {
		this();
		texture = image;
		resetVertices();
	}

	/**
	 * Create a Sprite with the given image and position.
	 * 
	 * @param position Position of the node.
	 * @param rect A part of the image to take the bits from
	 * @param imageName The name of the image to set.
	 */
	public Sprite(Point position, Rect rect, String imageName) {
		this(rect, imageName);
		setPosition(position);
	}

	/**
	 * Create a Sprite with the given image. If the string does not refer to
	 * an image file, the node will render nothing until some call to
	 * setImageName is made.
	 * @param rect a portion of the image to set as the texture
	 * @param imageName The image for the sprite
	 */
	public Sprite(Rect rect, String imageName) {
		// Unlike the no-argument constructor, this one leaves cropRect at all zeros and the
		// texture buffer unfilled until an image is set.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		vertexBuffer = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(textureCoordinates.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		textureBuffer = byteBuffer.asFloatBuffer();

		setInteractionEnabled(false);
		setImageName(imageName);
		setImageRect(rect);
	}

	/**
	 * Create a Sprite with the given image. If the string does not refer to
	 * an image file, the node will render nothing until some call to
	 * setImageName is made.
	 * @param imageName The name of the image to set.
	 */
	public Sprite(String imageName) {
		this();
		setImageName(imageName);
	}

	/**
	 * Create a Sprite with the given image and position. If the string does
	 * not refer to an image file, the node will render nothing until some call
	 * to setImageName is made.
	 * 
	 * @param position position of the image.
	 * @param imageName The name of the image to set.
	 */
	public Sprite(String imageName, Point position) {
		this(imageName);
		setPosition(position);
	}

	/**
	 * Use the cropRect to reset the texture coordinates.
	 */
	private void resetTextureCoordinates() {
		for (int i = 0; i < VERTEX_COUNT; i++) {
			textureCoordinates[i * 2] = UNIT_VERTICES[i * 2] * cropRect.w + cropRect.x;
			textureCoordinates[i * 2 + 1] = UNIT_VERTICES[i * 2 + 1] * cropRect.h
					+ cropRect.y;
		}

		// put advances the position, so rewind it to let GL read from the start.
		textureBuffer.put(textureCoordinates);
		((Buffer) textureBuffer).rewind();
	}

	private void resetVertices() {
		if (texture != null) {
			// Rounds to the nearest pixel. A 64-pixel texture with w 0.5 gives 32.
			float width = (int) (texture.getWidth() * cropRect.w + 0.5f);
			float height = (int) (texture.getHeight() * cropRect.h + 0.5f);
			super.setSize(width, height);

			for (int i = 0; i < VERTEX_COUNT; i++) {
				vertices[i * 2] = UNIT_VERTICES[i * 2] * width;
				vertices[i * 2 + 1] = UNIT_VERTICES[i * 2 + 1] * height;
			}

			vertexBuffer.put(vertices);
			((Buffer) vertexBuffer).rewind();
		}
	}

	protected void doRender(GL10 gl) {
		if (texture != null) {
			if (uid != lastUID) {
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
				gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
			}

			// Four vertices as a triangle strip form the two triangles of the quad.
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, VERTEX_COUNT);
		}
	}

	/**
	 * Returns the portion of the image that this sprite displays as an int rect
	 * in pixels
	 * @return a rect, eg: { {2, 2}, {20, 20} }
	 */
	public Rect getImageRect() {
		// Requires a texture. It throws NullPointerException when none is set.
		int tw = texture.getWidth();
		int th = texture.getHeight();

		Rect.Int rect = new Rect.Int((int) (cropRect.x * tw + 0.5f), (int) (cropRect.y
				* th + 0.5f), (int) (tw * cropRect.w + 0.5f), (int) (th * cropRect.h + 0.5f));

		return rect;
	}

	/**
	 * Returns the x position offset of this sprite
	 * @return the x position offset in pixels
	 */
	public int getXOffset() {
		return (int) (cropRect.x * texture.getWidth() + 0.5f);
	}

	/**
	 * Returns the y position offset of this sprite
	 * @return the y position offset in pixels
	 */
	public int getYOffset() {
		return (int) (cropRect.y * texture.getHeight() + 0.5f);
	}

	public Vector preloadRotationImages(int frameType, double rotation, ImageRect rect) {
		return null;
	}

	/**
	 * Set the crop on the image for this sprite
	 * @param left pixels cropped from the left side
	 * @param right pixels cropped from the right side
	 * @param top pixels cropped from the top
	 * @param bottom pixels cropped from the bottom
	 */
	public void setCrop(int left, int right, int top, int bottom) {
		if (texture != null) {
			float tw = texture.getWidth();
			float th = texture.getHeight();

			// A zero-sized texture would divide by zero below, so the crop is left unchanged.
			if(tw==0|| th==0) {
				return;
			}
			// For example, tw 100, left 10 and right 20 give x 0.1 and w 0.7.
			cropRect.x = left / tw;
			cropRect.y = top / th;
			cropRect.w = (tw - left - right) / tw;
			cropRect.h = (th - bottom - top) / th;

			resetTextureCoordinates();
			resetVertices();
		}
	}

	/**
	 * Replace the image (texture) on this Sprite
	 * @param image a Texture2D to use
	 */
	public void setImage(Texture2D image) {
		texture = image;
		// Fill in the size etc.
		setCrop(0, 0, 0, 0);
	}

	/**
	 * @param imageName The name of the image to paint on the sprite, or null
	 * to clear the image.
	 */
	public void setImageName(String imageName) {
		if (imageName == null) {
			texture = null;
		} else {
			setImage(Texture2D.createTextureFromFile(imageName));
		}

	}

	/**
	 * Set an image and the crop region
	 * @param imageRect a rect containing the Texture2D name, a rect in pixels
	 * defining the crop region
	 */
	public void setImageRect(ImageRect imageRect) {
		if (imageRect == null) {
			setImageName(null);
		} else {
			setImageName(imageRect.imageName);
			setImageRect(imageRect.rect);
		}
	}

	/**
	 * Set the crop rect for this sprite
	 * @param rect an integer rect in pixels
	 */
	public void setImageRect(Rect rect) {
		if (texture != null) {
			// Converts the rect into per-side insets. A 128-wide texture with rect x 16 and w 32
			// gives left 16 and right 80.
			setCrop(rect.getX(), texture.getWidth() - (rect.getWidth() + rect.getX()),
					rect.getY(), texture.getHeight() - (rect.getHeight() + rect.getY()));
		}
	}

	/**
	 * Resizing changes the crop instead of scaling the image. The crop fraction is capped at 1 so
	 * sampling never goes past the texture.
	 */
	public void setRect(float x, float y, float w, float h) {
		boolean update = false;
		if (w != getWidth() || h != getHeight()) {
			if (texture != null) {
				cropRect.w = w / texture.getWidth();
				cropRect.h = h / texture.getHeight();
				if (cropRect.w > 1) {
					cropRect.w = 1;
				}

				if (cropRect.h > 1) {
					cropRect.h = 1;
				}
				update = true;
			}
		}

		super.setRect(x, y, w, h);
		// resetVertices sets the size from the rounded crop, so it runs after super.setRect.
		if (update) {
			resetVertices();
			resetTextureCoordinates();
		}
	}

	/**
	 * Sets the rotation; the image rect is ignored.
	 * @param rotation
	 * @param textureRect
	 */
	public void setRotation(double rotation, ImageRect textureRect) {
		setRotation((float) rotation);
	}

	/**
	 * Set the x offset we use to start sampling from in the current image.
	 * @param x x offset in pixels to sample from the texture
	 */
	public void setXOffset(int x) {

		// Keeps the right edge fixed: moving x from 0 to 0.25 reduces w from 1 to 0.75. Requires a
		// texture.
		float tw = texture.getWidth();
		float delta = (x / tw) - cropRect.x;
		cropRect.x = x / tw;
		cropRect.w -= delta;

		resetVertices();
		resetTextureCoordinates();
	}

	/**
	 * Set the y offset we use to start sampling from in the current image.
	 * @param y y offset in pixels to sample from the texture
	 */
	public void setYOffset(int y) {

		float th = texture.getHeight();
		float delta = (y / th) - cropRect.y;
		cropRect.y = y / th;
		cropRect.h -= delta;

		resetVertices();
		resetTextureCoordinates();
	}

	/**
	 * Resize this sprite to fit its image.
	 * We expect that image rects always start at (0,0)
	 * relative to the image.
	 */
	public void sizeToFit() {
		// Only applies when the crop starts at the texture origin.
		if (texture != null && cropRect.x == 0 && cropRect.y == 0) {
			// don't do this until you have a texture, otherwise
			// we will get confused.
			// Since we assume that image rects always start at (0,0)
			// use the size (which is the same as the crop size).
			setSize(texture.getWidth(), texture.getHeight());
		}
	}
}
