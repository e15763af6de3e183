package com.welronix.ui.objects;

import com.welronix.ui.Director;
import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A width x height quad in the object's XY plane, centred on its origin and facing +z, drawn with
 * the node's texture (the image's top at +y). A double-sided one is drawn with face culling off,
 * so it shows from behind too.
 */
public class Rectangle extends Object3D {
	private static final float[] TEXTURE_COORDINATES = { 0, 1, 1, 1, 0, 0, 1, 0 };
	private static final OpenGLState NO_CULLING = new OpenGLState(new OpenGLState.Changer[] { new OpenGLState.CullFacesChanger(false) });
	private final FloatBuffer vertexBuffer;
	private final FloatBuffer textureBuffer;
	private final boolean doubleSided;

	public Rectangle(float width, float height, boolean doubleSided) {
		this.doubleSided = doubleSided;
		float w = width / 2, h = height / 2;
		vertexBuffer = toBuffer(new float[] { -w, -h, 0, w, -h, 0, -w, h, 0, w, h, 0 });
		textureBuffer = toBuffer(TEXTURE_COORDINATES);
	}

	private static FloatBuffer toBuffer(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		((Buffer) buffer).rewind();
		return buffer;
	}

	protected void doRender(GL10 gl) {
		if (doubleSided) {
			Director.getStateStack().push(gl, NO_CULLING);
		}
		gl.glNormal3f(0, 0, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		if (doubleSided) {
			Director.getStateStack().popState(gl);
		}
	}
}
