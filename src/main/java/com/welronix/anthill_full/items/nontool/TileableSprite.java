package com.welronix.anthill_full.items.nontool;

import com.welronix.ui.node.Sprite;
import com.welronix.util.Size;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one quad of a given size with the texture repeated across it instead of stretched.
 * setupTile fills two direct buffers once, and doRender hands them to OpenGL ES as a four-vertex
 * triangle strip.
 */
public class TileableSprite extends Sprite {

	/**
	 * 32 bytes hold 8 floats, an x,y pair for each of the four strip vertices, in native byte
	 * order as OpenGL needs.
	 */
	ByteBuffer vtxBuf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()); 
	private FloatBuffer vertexBuffer = vtxBuf.asFloatBuffer();
	ByteBuffer txtBuf = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()); 
	private FloatBuffer textureBuffer = txtBuf.asFloatBuffer();
	
	private Size tileRange;
	
	public TileableSprite(String imageName, Size range) {
		super(imageName);
		
		tileRange = range;
		
		setupTile();
	}
	
	/**
	 * Texture coordinates are range divided by texture size. A texture 8 pixels wide and 32 tall
	 * over a range of 8 by 480 gives t up to 15, so the height covers 15 lengths of the image.
	 */
	private void setupTile() {
		float[] texCoords = new float[8];
		float[] vertices = new float[8];
		
		texCoords[0] = 0.0f;
		texCoords[1] = 0.0f;
		texCoords[2] = 0.0f;
		texCoords[3] = tileRange.getHeightf() / texture.getHeight();
		texCoords[4] = tileRange.getWidthf() / texture.getWidth();
		texCoords[5] = 0.0f;
		texCoords[6] = tileRange.getWidthf() / texture.getWidth();
		texCoords[7] = tileRange.getHeightf() / texture.getHeight();

		// The vertices go (0,0), (0,h), (w,0), (w,h), which as a strip forms two triangles
		// covering the rectangle.
		vertices[0] = 0.0f;
		vertices[1] = 0.0f;
		vertices[2] = 0.0f;
		vertices[3] = tileRange.getHeightf();
		vertices[4] = tileRange.getWidthf();
		vertices[5] = 0.0f;
		vertices[6] = tileRange.getWidthf();
		vertices[7] = tileRange.getHeightf();

		// The buffers are rewound after filling so OpenGL reads from the first value.
		vertexBuffer.put(vertices);
		((Buffer) vertexBuffer).rewind();
		textureBuffer.put(texCoords);
		((Buffer) textureBuffer).rewind();
		
	}
	
	/**
	 * Texturing is switched on just for this draw and switched off afterwards.
	 */
	public void doRender(GL10 gl) {
		gl.glEnable(GL10.GL_TEXTURE_2D);
		
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textureBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

}
