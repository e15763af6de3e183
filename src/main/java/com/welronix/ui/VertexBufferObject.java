package com.welronix.ui;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Vertex or index data for GL. With buffer objects enabled (and a GL11), the data lives in a GL
 * buffer uploaded on the render thread and the pointer calls take offsets into it; otherwise it
 * stays in a direct buffer and the same calls point into that.
 */
public class VertexBufferObject {
	private static boolean vboEnabled;
	private static GL10 gl;
	private static Vector<VertexBufferObject> pending = new Vector<VertexBufferObject>();
	private static WeakHashMap<VertexBufferObject, Boolean> all = new WeakHashMap<VertexBufferObject, Boolean>();

	private final BufferDataProvider provider;
	private final int target;
	private final String debugName;
	private final ByteBuffer buffer;
	private int bufferName;

	/**
	 * The bytes of a buffer and its GL usage, e.g. GL11.GL_STATIC_DRAW.
	 */
	public static class BufferDataProvider {
		final byte[] data;
		final int usage;

		public BufferDataProvider(byte[] data, int usage) {
			this.data = data;
			this.usage = usage;
		}
	}

	private VertexBufferObject(BufferDataProvider provider, int target, String debugName) {
		this.provider = provider;
		this.target = target;
		this.debugName = debugName;
		buffer = ByteBuffer.allocateDirect(provider.data.length).order(ByteOrder.nativeOrder());
		// Casts to Buffer keep to the Buffer methods older Android runtimes have.
		((Buffer) buffer.put(provider.data)).rewind();
	}

	/**
	 * @param target GL11.GL_ARRAY_BUFFER or GL11.GL_ELEMENT_ARRAY_BUFFER
	 */
	public static synchronized VertexBufferObject createBuffer(BufferDataProvider provider, int target, String debugName) {
		VertexBufferObject vbo = new VertexBufferObject(provider, target, debugName);
		all.put(vbo, Boolean.TRUE);
		pending.addElement(vbo);
		return vbo;
	}

	public static void setVBOEnabled(boolean enabled) {
		vboEnabled = enabled;
	}

	/**
	 * A new context: every buffer is uploaded again.
	 */
	public static synchronized void setGL(GL10 newGL) {
		gl = newGL;
		for (Iterator<VertexBufferObject> i = all.keySet().iterator(); i.hasNext();) {
			VertexBufferObject vbo = i.next();
			vbo.bufferName = 0;
			if (!pending.contains(vbo)) {
				pending.addElement(vbo);
			}
		}
	}

	/**
	 * Render thread, each frame: uploads the buffers made since the last frame.
	 */
	public static synchronized void realizeDeferredLoadVBOs() {
		if (usesVBOs()) {
			for (int i = 0; i < pending.size(); i++) {
				pending.elementAt(i).upload();
			}
		}
		pending.removeAllElements();
	}

	private void upload() {
		GL11 gl11 = (GL11) gl;
		int[] names = new int[1];
		gl11.glGenBuffers(1, names, 0);
		bufferName = names[0];
		gl11.glBindBuffer(target, bufferName);
		gl11.glBufferData(target, buffer.capacity(), ((Buffer) buffer).rewind(), provider.usage);
		gl11.glBindBuffer(target, 0);
	}

	private static boolean usesVBOs() {
		return vboEnabled && gl instanceof GL11;
	}

	public void bind() {
		if (usesVBOs()) {
			if (bufferName == 0) {
				upload();
			}
			((GL11) gl).glBindBuffer(target, bufferName);
		}
	}

	public void unbind() {
		if (usesVBOs()) {
			((GL11) gl).glBindBuffer(target, 0);
		}
	}

	/**
	 * The direct buffer, positioned at offset; GL takes the position when the pointer is set.
	 */
	private ByteBuffer at(int offset) {
		((Buffer) buffer).position(offset);
		return buffer;
	}

	public void glVertexPointer(int size, int type, int stride, int offset) {
		if (usesVBOs()) {
			((GL11) gl).glVertexPointer(size, type, stride, offset);
		} else {
			gl.glVertexPointer(size, type, stride, at(offset));
		}
	}

	public void glTexCoordPointer(int size, int type, int stride, int offset) {
		if (usesVBOs()) {
			((GL11) gl).glTexCoordPointer(size, type, stride, offset);
		} else {
			gl.glTexCoordPointer(size, type, stride, at(offset));
		}
	}

	public void glNormalPointer(int type, int stride, int offset) {
		if (usesVBOs()) {
			((GL11) gl).glNormalPointer(type, stride, offset);
		} else {
			gl.glNormalPointer(type, stride, at(offset));
		}
	}

	/**
	 * Draws with this buffer's indices. The index buffer is bound only for the draw, since other
	 * nodes draw with indices of their own.
	 */
	public void glDrawElements(int mode, int count, int type, int offset) {
		if (usesVBOs()) {
			bind();
			((GL11) gl).glDrawElements(mode, count, type, offset);
			unbind();
		} else {
			gl.glDrawElements(mode, count, type, at(offset));
		}
	}

	public String toString() {
		return debugName;
	}
}
