package com.welronix.ui.node;

import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * An image drawn at any size as nine slices: the static edge insets mark the corners and edges,
 * which keep their pixel size, while the middle parts stretch (fill mode 0) or repeat (fill mode
 * 1) to fill the view.
 */
public class ExpandingImageView extends View {
	private static final int FILL_TILE = 1;
	/**
	 * Corners of a quad's two triangles: top left, top right, bottom left; top right, bottom
	 * right, bottom left.
	 */
	private static final int[] CORNERS = { 0, 0, 1, 0, 0, 1, 1, 0, 1, 1, 0, 1 };

	private Slices slices = new Slices();

	/**
	 * The image, insets and fill mode, with the slices last computed for them; getState hands it
	 * out so a caller can switch between images without computing their slices again.
	 */
	private static class Slices {
		ImageRect imageRect;
		Insets insets;
		int fillMode;
		Texture2D texture;
		float width = -1, height = -1;
		int vertexCount;
		FloatBuffer vertexBuffer, textureBuffer;

		Slices copy() {
			Slices copy = new Slices();
			copy.imageRect = imageRect;
			copy.insets = insets;
			copy.fillMode = fillMode;
			copy.texture = texture;
			return copy;
		}
	}

	public ExpandingImageView() {
		setInteractionEnabled(false);
	}

	public void setImageRect(ImageRect imageRect) {
		if (imageRect != slices.imageRect) {
			slices = slices.copy();
			slices.imageRect = imageRect;
			slices.texture = (imageRect == null) ? null : Texture2D.createTextureFromFile(imageRect.imageName);
		}
		texture = slices.texture;
	}

	public void setStaticEdgeInsets(Insets insets) {
		if (insets != slices.insets) {
			slices = slices.copy();
			slices.insets = insets;
		}
	}

	public void setFillMode(int fillMode) {
		if (fillMode != slices.fillMode) {
			slices = slices.copy();
			slices.fillMode = fillMode;
		}
	}

	public Object getState() {
		return slices;
	}

	public void restoreFromState(Object state) {
		slices = (Slices) state;
		texture = slices.texture;
	}

	protected void doRender(GL10 gl) {
		if (texture == null) {
			return;
		}
		if (slices.width != getWidthf() || slices.height != getHeightf()) {
			computeSlices();
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, slices.vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, slices.textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLES, 0, slices.vertexCount);
	}

	private void computeSlices() {
		Insets insets = slices.insets;
		ImageRect image = slices.imageRect;
		boolean tile = slices.fillMode == FILL_TILE;
		float[] columns = segments(getWidthf(), image.rect.getXf(), image.rect.getWidthf(), insets == null ? 0 : insets.getLeftf(),
				insets == null ? 0 : insets.getRightf(), tile);
		float[] rows = segments(getHeightf(), image.rect.getYf(), image.rect.getHeightf(), insets == null ? 0 : insets.getTopf(),
				insets == null ? 0 : insets.getBottomf(), tile);
		int quads = (columns.length / 4) * (rows.length / 4);
		float[] vertices = new float[quads * 12];
		float[] coordinates = new float[quads * 12];
		float textureWidth = texture.getWidth(), textureHeight = texture.getHeight();
		int n = 0;
		for (int r = 0; r < rows.length; r += 4) {
			for (int c = 0; c < columns.length; c += 4) {
				for (int i = 0; i < 12; i += 2) {
					vertices[n + i] = columns[c + CORNERS[i]];
					vertices[n + i + 1] = rows[r + CORNERS[i + 1]];
					coordinates[n + i] = columns[c + 2 + CORNERS[i]] / textureWidth;
					coordinates[n + i + 1] = rows[r + 2 + CORNERS[i + 1]] / textureHeight;
				}
				n += 12;
			}
		}
		slices.vertexBuffer = toBuffer(vertices);
		slices.textureBuffer = toBuffer(coordinates);
		slices.vertexCount = quads * 6;
		slices.width = getWidthf();
		slices.height = getHeightf();
	}

	/**
	 * Splits one axis into segments of 4 floats: view start and end, then image start and end.
	 * The edges keep their size; the middle stretches, or repeats with the last copy cut short.
	 */
	private static float[] segments(float size, float start, float full, float low, float high, boolean tile) {
		float middle = full - low - high;
		float end = size - high;
		int count = (tile && middle > 0) ? (int) Math.ceil(Math.max(end - low, 0) / middle) : 1;
		float[] segments = new float[(count + 2) * 4];
		int n = 0;
		n = add(segments, n, 0, low, start, start + low);
		for (int i = 0; i < count; i++) {
			float from = low + i * middle;
			float to = (tile && middle > 0) ? Math.min(from + middle, end) : end;
			float imageTo = (tile && middle > 0) ? start + low + (to - from) : start + full - high;
			n = add(segments, n, from, to, start + low, imageTo);
		}
		n = add(segments, n, end, size, start + full - high, start + full);
		float[] used = new float[n];
		System.arraycopy(segments, 0, used, 0, n);
		return used;
	}

	private static int add(float[] segments, int n, float from, float to, float imageFrom, float imageTo) {
		if (to <= from) {
			return n;
		}
		segments[n] = from;
		segments[n + 1] = to;
		segments[n + 2] = imageFrom;
		segments[n + 3] = imageTo;
		return n + 4;
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		((Buffer) buffer).rewind();
		return buffer;
	}
}
