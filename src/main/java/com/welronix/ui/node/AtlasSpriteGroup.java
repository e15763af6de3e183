package com.welronix.ui.node;

import com.welronix.ui.Node;
import com.welronix.ui.TextureAtlas;
import com.welronix.ui.View;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws all its AtlasSprite children, which share one atlas texture, in a single call. Each child
 * has a slot, its index, holding its four corners, texture coordinates and colours; the slots
 * follow the child order.
 */
public class AtlasSpriteGroup extends View {
	private TextureAtlas atlas;
	private boolean individuallyColored;
	private float appliedAncestorOpacity = 1;
	private int count;
	private float[] vertices = new float[0];
	private float[] textureCoordinates = new float[0];
	private byte[] colors = new byte[0];
	private FloatBuffer vertexBuffer;
	private FloatBuffer textureBuffer;
	private ByteBuffer colorBuffer;
	private ShortBuffer indexBuffer;
	private final float[] tempCorners = new float[8];
	private final byte[] tempColors = new byte[16];

	/**
	 * The children are sprites, not views, so the group takes no touches or focus.
	 */
	public AtlasSpriteGroup(TextureAtlas atlas) {
		setInteractionEnabled(false);
		setAtlas(atlas);
	}

	public AtlasSpriteGroup(String atlasFile) {
		this(TextureAtlas.getAtlasNamed(atlasFile));
	}

	public TextureAtlas getAtlas() {
		return atlas;
	}

	public void setAtlas(TextureAtlas atlas) {
		this.atlas = atlas;
		texture = (atlas == null) ? null : atlas.getTexture();
	}

	/**
	 * With individual colours each sprite's own colour is drawn; otherwise all take the group's.
	 */
	public void setIndividuallyColored(boolean individuallyColored) {
		this.individuallyColored = individuallyColored;
	}

	/**
	 * Gives the sprite the next slot and fills it from the sprite's current state.
	 */
	public void addChild(AtlasSprite sprite) {
		addChildNode(sprite);
		sprite.parentGroup = this;
		sprite.atlas = atlas;
		sprite.index = count++;
		if (count * 8 > vertices.length) {
			grow(Math.max(16, count * 2));
		}
		sprite.setAncestorOpacity(appliedAncestorOpacity);
		updateVerticesForSprite(sprite);
		updateTextureCoordinatesForSprite(sprite);
		updateColorForSprite(sprite);
	}

	private void grow(int capacity) {
		vertices = copyOf(vertices, capacity * 8);
		textureCoordinates = copyOf(textureCoordinates, capacity * 8);
		byte[] newColors = new byte[capacity * 16];
		System.arraycopy(colors, 0, newColors, 0, colors.length);
		colors = newColors;
		vertexBuffer = ByteBuffer.allocateDirect(capacity * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		textureBuffer = ByteBuffer.allocateDirect(capacity * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(capacity * 16).order(ByteOrder.nativeOrder());
		// Two triangles per quad, corners in the order top left, top right, bottom right, bottom left.
		indexBuffer = ByteBuffer.allocateDirect(capacity * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		for (int i = 0; i < capacity; i++) {
			short corner = (short) (i * 4);
			indexBuffer.put(corner).put((short) (corner + 1)).put((short) (corner + 2));
			indexBuffer.put(corner).put((short) (corner + 2)).put((short) (corner + 3));
		}
		((Buffer) indexBuffer).rewind();
	}

	private static float[] copyOf(float[] array, int length) {
		float[] copy = new float[length];
		System.arraycopy(array, 0, copy, 0, array.length);
		return copy;
	}

	/**
	 * Closes the removed sprite's slot, moving the later slots down.
	 */
	public boolean removeChild(Node child) {
		if (!super.removeChild(child)) {
			return false;
		}
		AtlasSprite sprite = (AtlasSprite) child;
		int index = sprite.index;
		count--;
		System.arraycopy(vertices, (index + 1) * 8, vertices, index * 8, (count - index) * 8);
		System.arraycopy(textureCoordinates, (index + 1) * 8, textureCoordinates, index * 8, (count - index) * 8);
		System.arraycopy(colors, (index + 1) * 16, colors, index * 16, (count - index) * 16);
		for (int i = index; i < count; i++) {
			((AtlasSprite) getChildrenNodes().elementAt(i)).index = i;
		}
		sprite.parentGroup = null;
		return true;
	}

	public void removeAllChildren() {
		for (int i = 0; i < count; i++) {
			((AtlasSprite) getChildrenNodes().elementAt(i)).parentGroup = null;
		}
		super.removeAllChildren();
		count = 0;
	}

	void updateVerticesForSprite(AtlasSprite sprite) {
		sprite.updateVertices(tempCorners);
		System.arraycopy(tempCorners, 0, vertices, sprite.index * 8, 8);
	}

	void updateTextureCoordinatesForSprite(AtlasSprite sprite) {
		sprite.updateTextureCoordinates(tempCorners);
		System.arraycopy(tempCorners, 0, textureCoordinates, sprite.index * 8, 8);
	}

	void updateColorForSprite(AtlasSprite sprite) {
		sprite.updateColor(tempColors);
		System.arraycopy(tempColors, 0, colors, sprite.index * 16, 16);
	}

	/**
	 * The group has no background; it draws its sprites (they are not rendered as child nodes).
	 */
	protected void doRender(GL10 gl) {
		if (count == 0 || texture == null) {
			return;
		}
		// Casts to Buffer keep to the Buffer methods older Android runtimes have.
		((Buffer) vertexBuffer.put(vertices, 0, count * 8)).rewind();
		((Buffer) textureBuffer.put(textureCoordinates, 0, count * 8)).rewind();
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		if (individuallyColored) {
			// The sprites' colours are premultiplied by their own opacity times the group's.
			if (appliedAncestorOpacity != premultipliedA) {
				appliedAncestorOpacity = premultipliedA;
				for (int i = 0; i < count; i++) {
					AtlasSprite sprite = (AtlasSprite) getChildrenNodes().elementAt(i);
					sprite.setAncestorOpacity(appliedAncestorOpacity);
					updateColorForSprite(sprite);
				}
			}
			((Buffer) colorBuffer.put(colors, 0, count * 16)).rewind();
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		}
		gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		if (individuallyColored) {
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}
}
