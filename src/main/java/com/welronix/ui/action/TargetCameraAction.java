package com.welronix.ui.action;

import com.welronix.ui.View3D;

/**
 * Controls the camera target for the given view over the specified duration.
 * Throughout the duration, the camera target will pass through all
 * intermediate points on a bezier spline.
 * 
 */
public class TargetCameraAction extends BezierAction {
	private View3D viewToAnimate;
	private boolean relative;

	/**
	 * Constructs a new TargetCameraAction.
	 * 
	 * @param camera the view whose camera target will be animated by this action
	 * @param time the duration of the animation
	 * @param x the final x-position of the camera target
	 * @param y the final y-position of the camera target
	 * @param z the final z-position of the camera target
	 * @param relative true for a relative action
	 */
	public TargetCameraAction(View3D camera, float time, float x, float y, float z, boolean relative) {
		// Each row runs from a 0 placeholder to the target coordinate. prepareForFirstUpdate
		// overwrites the placeholder with the current camera target.
		this(camera, time, new float[][] { { 0, x }, { 0, y }, { 0, z } }, relative);
	}

	/**
	 * Constructs a new TargetCameraAction that will complete in zero seconds.
	 * 
	 * @param camera the view whose camera target will be animated by this action
	 * @param x the final x-position of the camera target
	 * @param y the final y-position of the camera target
	 * @param z the final z-position of the camera target
	 * @param relative true for a relative action
	 */
	public TargetCameraAction(View3D camera, float x, float y, float z, boolean relative) {
		// A duration of 0 makes the camera target jump straight to the end values.
		this(camera, 0, x, y, z, relative);
	}

	/**
	 * Constructs a new TargetCameraAction.
	 * 
	 * @param camera the view whose camera target will be animated by this action
	 * @param time the duration of the animation
	 * @param controlPoints the control points used to generate a bezier spline
	 *   for the animation: three rows (x, y and z of the camera target), each
	 *   holding the values that coordinate passes through.
	 * @param relative true for a relative action
	 */
	public TargetCameraAction(View3D camera, float time, float[][] controlPoints, boolean relative) {
		super(time, controlPoints);
		viewToAnimate = camera;
		this.relative = relative;
	}

	public TargetCameraAction(TargetCameraAction action) {
		// Any copied start values are overwritten anyway when the copy first updates.
		super(action);
		this.viewToAnimate = action.viewToAnimate;
		this.relative = action.relative;
	}

	public Action deepCopy() {
		return new TargetCameraAction(this);
	}

	protected void prepareForFirstUpdate() {
		// The first value of rows 0, 1 and 2 is always replaced, whether or not relative is set.
		// controlPoints needs at least three rows.
		controlPoints[0][0] = viewToAnimate.getCameraTargetX();
		controlPoints[1][0] = viewToAnimate.getCameraTargetY();
		controlPoints[2][0] = viewToAnimate.getCameraTargetZ();
	}

	protected void update(float[] data) {
		// Each sample needs three values, x, y and z, and relative is passed through unchanged.
		viewToAnimate.setCameraTarget(data[0], data[1], data[2], relative);
	}
}
