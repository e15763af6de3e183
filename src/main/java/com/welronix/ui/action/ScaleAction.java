package com.welronix.ui.action;

import com.welronix.ui.interfaces.Scalable;

/**
 * Changes the scale of the given object over time, following a bezier spline
 * through the given control values.
 * 
 */

public class ScaleAction extends BezierAction {
	private Scalable object;
	private boolean resetFirstPoint = false;

	// Copy constructor
	public ScaleAction(ScaleAction action) {
		super(action);
		this.object = action.object;
		// resetFirstPoint is carried over, so a copy also starts from the object's own scale at
		// its first update.
		this.resetFirstPoint = action.resetFirstPoint;
	}

	/**
	 * Scales the object from its current scale to the specified scale over the
	 * specified duration.
	 */
	public ScaleAction(Scalable object, float duration, float scale) {
		// The 0 is a placeholder. prepareForFirstUpdate replaces it with the object's current X
		// scale, so the animation starts where the object is.
		super(duration, new float[][] { { 0, scale } });
		resetFirstPoint = true;
		this.object = object;
	}

	/**
	 * Scales the object through the two given control values over the
	 * specified duration.
	 */
	public ScaleAction(Scalable object, float duration, float scaleX, float scaleY) {
		this(object, duration, new float[][] { { scaleX, scaleY } });
	}

	/**
	 * Scales the object through the three given control values over the
	 * specified duration.
	 */
	public ScaleAction(Scalable scaleable, float duration, float scaleX, float scaleY, float scaleZ) {
		this(scaleable, duration, new float[][] { { scaleX, scaleY, scaleZ } });
	}

	/**
	 * Scales the object through the four given control values over the
	 * specified duration.
	 */
	public ScaleAction(Scalable object, float duration, float scaleX, float scaleY, float scaleZ, float scaleW) {
		this(object, duration, new float[][] { { scaleX, scaleY, scaleZ, scaleW } });
	}

	/**
	 * Scales the object over the specified duration while passing through all
	 * of the specified intermediate points.
	 */
	public ScaleAction(Scalable object, float duration, float[][] controlPoints) {
		super(duration, controlPoints);
		this.object = object;
	}

	public Action deepCopy() {
		return new ScaleAction(this);
	}

	@Override
	protected void prepareForFirstUpdate() {
		if (resetFirstPoint) {
			// Only the first value of each row is replaced. One row takes the X scale. Two rows
			// take X and Y. Other row counts keep their given start values.
			if (controlPoints.length == 1) {
				controlPoints[0][0] = object.getScaleX();
			} else if (controlPoints.length == 2) {
				controlPoints[0][0] = object.getScaleX();
				controlPoints[1][0] = object.getScaleY();
			}
		}
	}

	protected void update(float[] data) {
		// One value sets a uniform scale and two values set X and Y. Samples of any other length
		// are ignored.
		if (data.length == 1) {
			float scale = data[0];
			object.setScale(scale);
		} else if (data.length == 2) {
			float scaleX = data[0];
			float scaleY = data[1];
			object.setScale(scaleX, scaleY);
		}
	}
}
