package com.welronix.ui;

import javax.microedition.khronos.opengles.GL10;

/**
 * A node placed in a View3D. Its transform t is position * rotation * scale * (-anchor): the
 * anchor, in the object's own units, lands on the position. Rotation and scale changes are
 * folded into t lazily, at the next render or recomputeTransformation; position changes at once.
 */
public class Object3D extends AbstractRenderableNode {
	protected boolean transformationValid = true;
	private float x, y, z;
	private float scaleX = 1, scaleY = 1, scaleZ = 1;
	private float anchorX, anchorY, anchorZ;
	/**
	 * Row-major 3x3 rotation.
	 */
	private final float[] rotation = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private final float[] temp = new float[9];

	/**
	 * Rebuilds t from rotation, scale, anchor and position. t is column-major, so row i of the
	 * rotation, scaled per column, goes to t[i], t[4 + i] and t[8 + i].
	 */
	protected void recomputeTransformation() {
		for (int i = 0; i < 3; i++) {
			t[i] = rotation[i * 3] * scaleX;
			t[4 + i] = rotation[i * 3 + 1] * scaleY;
			t[8 + i] = rotation[i * 3 + 2] * scaleZ;
		}
		t[3] = t[7] = t[11] = 0;
		t[15] = 1;
		transformationValid = true;
		updateTranslation();
	}

	private void updateTranslation() {
		for (int i = 0; i < 3; i++) {
			t[12 + i] = (i == 0 ? x : i == 1 ? y : z) - (t[i] * anchorX + t[4 + i] * anchorY + t[8 + i] * anchorZ);
		}
	}

	public void render(GL10 gl) {
		if (!transformationValid) {
			recomputeTransformation();
		}
		super.render(gl);
	}

	/**
	 * The nearest View3D above this object, or null.
	 */
	public View3D getView() {
		Node node = getParentNode();
		while (node != null && !(node instanceof View3D)) {
			node = node.getParentNode();
		}
		return (View3D) node;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		setPosition(x, y, z);
	}

	public void setY(float y) {
		setPosition(x, y, z);
	}

	public void setZ(float z) {
		setPosition(x, y, z);
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		updateTranslation();
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getScaleZ() {
		return scaleZ;
	}

	public void setScale(float x, float y, float z) {
		scaleX = x;
		scaleY = y;
		scaleZ = z;
		transformationValid = false;
	}

	public void setScaleX(float x) {
		setScale(x, scaleY, scaleZ);
	}

	public void setScaleY(float y) {
		setScale(scaleX, y, scaleZ);
	}

	public void setScaleZ(float z) {
		setScale(scaleX, scaleY, z);
	}

	public void setAnchorPoint(float x, float y, float z) {
		anchorX = x;
		anchorY = y;
		anchorZ = z;
		transformationValid = false;
	}

	/**
	 * Copies the rotation, row-major, into out[0..8].
	 */
	public void getRotation(float[] out) {
		System.arraycopy(rotation, 0, out, 0, 9);
	}

	public void setRotationArbitrary(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
		rotation[0] = m00;
		rotation[1] = m01;
		rotation[2] = m02;
		rotation[3] = m10;
		rotation[4] = m11;
		rotation[5] = m12;
		rotation[6] = m20;
		rotation[7] = m21;
		rotation[8] = m22;
		transformationValid = false;
	}

	/**
	 * Turns about one of the object's own axes: rotation = rotation * R.
	 */
	public void rotateX(float radians) {
		rotate(0, radians, false);
	}

	public void rotateY(float radians) {
		rotate(1, radians, false);
	}

	public void rotateZ(float radians) {
		rotate(2, radians, false);
	}

	/**
	 * Turns about one of the parent's axes: rotation = R * rotation.
	 */
	public void rotateParentX(float radians) {
		rotate(0, radians, true);
	}

	public void rotateParentY(float radians) {
		rotate(1, radians, true);
	}

	public void rotateParentZ(float radians) {
		rotate(2, radians, true);
	}

	private void rotate(int axis, float radians, boolean parentAxes) {
		float cos = (float) Math.cos(radians), sin = (float) Math.sin(radians);
		// R about the axis, row-major: the axis row and column are those of the identity.
		float[] r = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
		int a = (axis + 1) % 3, b = (axis + 2) % 3;
		r[a * 3 + a] = cos;
		r[a * 3 + b] = -sin;
		r[b * 3 + a] = sin;
		r[b * 3 + b] = cos;
		float[] left = parentAxes ? r : rotation;
		float[] right = parentAxes ? rotation : r;
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				temp[i * 3 + j] = left[i * 3] * right[j] + left[i * 3 + 1] * right[3 + j] + left[i * 3 + 2] * right[6 + j];
			}
		}
		System.arraycopy(temp, 0, rotation, 0, 9);
		transformationValid = false;
	}
}
