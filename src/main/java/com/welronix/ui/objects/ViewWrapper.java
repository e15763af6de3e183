/*
 * Places a 2D View in the 3D scene by applying this object's transform before the view renders.
 * The base Y scale is negated so the view's downward Y runs upward in 3D; getScaleY and setScale
 * hide that flip, and the extents are the view rectangle with Y negated, at Z 0.
 */
package com.welronix.ui.objects;

import com.welronix.ui.Object3D;
import com.welronix.ui.View;

import javax.microedition.khronos.opengles.GL10;

public class ViewWrapper extends Object3D {
	private View view;
	public ViewWrapper(View view) {
		super.setScale(1, -1, 1);
		this.view = view;
	}
	/**
	 * Leaves the view null, so setWrappedView must be called before render or the extent getters.
	 */
	public ViewWrapper() {
		super.setScale(1, -1, 1);
	}
	public float getMaxX() {
		return view.getRectXf()+view.getWidthf();
	}
	public float getMaxY() {
		return -view.getRectYf();
	}
	public float getMaxZ() {
		return 0;
	}
	public float getMinX() {
		return view.getRectXf();
	}
	public float getMinY() {
		return -(view.getRectYf()+view.getHeightf());
	}
	public float getMinZ() {
		return 0;
	}
	public float getScaleY() {
		return -super.getScaleY();
	}
	public View getWrappedView() {
		return view;
	}
	public void render(GL10 gl) {
		if (visible) {
			if (!transformationValid) {
				recomputeTransformation();
			}
			gl.glPushMatrix();
			gl.glMultMatrixf(t, 0);
			view.render(gl);
			gl.glPopMatrix();
		}
	}
	public void setScale(float x, float y, float z) {
		super.setScale(x, -y, z);
	}
	public void setWrappedView(View view) {
		this.view = view;
	}
}
