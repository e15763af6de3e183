/*
 * Draws a rectangle that turns about the vertical axis to face the camera on every render, and
 * with tilt set also pitches toward it. The rotation columns of the column-major matrix t are
 * rebuilt in each render from the camera position, so the scale is held in scaleX and scaleY and
 * folded in there rather than stored in t.
 */
package com.welronix.ui.objects;

import com.welronix.ui.View3D;

import javax.microedition.khronos.opengles.GL10;

public class Billboard extends Rectangle {
    private boolean tilt;
	private float scaleX = 1, scaleY = 1;

	public Billboard(float width, float height, boolean tilt) {
		super(width, height, false);
		this.tilt = tilt;
	}
	@Override
	public void render(final GL10 gl) {
		if (visible) {
			View3D view = getView();

			// Horizontal unit vector toward the camera; e.g. a camera straight along +Z gives (0,
			// 1), so the right axis below becomes (1, 0, 0) and the facing axis (0, 0, 1).
			float vecX = view.getCameraLocationX()-getX();
			float vecZ = view.getCameraLocationZ()-getZ();
			float invDist = 1.0f/(float)Math.sqrt(vecX*vecX+vecZ*vecZ);

			vecX *= invDist;
			vecZ *= invDist;

			t[0] = vecZ*scaleX;
			t[1] = 0; 
			t[2] = -vecX*scaleX;

			t[4] = 0;
			t[5] = scaleY;
			t[6] = 0;

			t[8] = vecX;
			t[9] = 0;
			t[10] = vecZ;
			if (tilt) {
				float dirX = view.getCameraLocationX()-getX();
				float dirY = view.getCameraLocationY()-getY();
				float dirZ = view.getCameraLocationZ()-getZ();

				float invLength = 1.0f/(float)Math.sqrt(dirX*dirX+dirY*dirY+dirZ*dirZ);
				dirX *= invLength;
				dirY *= invLength;
				dirZ *= invLength;

				// cosine of the angle between the camera direction and its horizontal projection
				float xz = dirZ*vecZ + vecX*dirX;
				float yz = (float)Math.sqrt(Math.max(0.0, 1.0-xz*xz));
				// yz is the sine of the pitch, made negative when the camera is above so that t[9]
				// = -yz tilts the facing axis upward.
				if (dirY > 0) {
					yz = -yz;
				}

				// Pitches the up and facing columns. t[8] and t[10] are read before being
				// overwritten.
				t[4] = t[8]*yz*scaleY;
				t[6] = t[10]*yz*scaleY;

				t[8] = xz*t[8];
				t[9] = xz*t[9]-yz;
				t[10] = xz*t[10];
				t[5] = xz*t[5];
			}
			super.render(gl);
		}
	}
	public void resetRotationAndScaling() {
		scaleX = 1;
		scaleY = 1;
	}
	/**
	 * Clears only the translation; the rotation columns are rewritten on the next render.
	 */
	public void resetTransformations() {
		for (int i = 12; i < 15; i++) {
			t[i] = 0;
		}
		t[15] = 1;
		scaleX = 1;
		scaleY = 1;
	}
	/**
	 * The z factor is ignored; factors multiply into the current scale rather than replacing it.
	 */
	public void scale(float x, float y, float z) {
		scaleX *= x;
		scaleY *= y;
	}
	public void scaleBy(float factor) {
		scale(factor, factor, factor);
	}
}
