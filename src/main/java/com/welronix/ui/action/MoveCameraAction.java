/*
 * Moves a View3D camera along a BezierAction curve, with rows 0 to 2 for the camera location and,
 * when present, rows 3 to 5 for the camera target. If updateInitialValues is set,
 * prepareForFirstUpdate writes the camera's current location into the first column, and its target
 * as well when there are more than three rows. Orbit actions send the three computed values to
 * setCameraLocationSpherical instead.
 */
package com.welronix.ui.action;

import com.welronix.ui.View3D;

public class MoveCameraAction extends BezierAction
{

	public MoveCameraAction(View3D view, float duration, float x, float y, float z)
	{
		this(view, duration, true, false, new float[][]{{0, x}, {0, y}, {0, z}});
	}
	
	public MoveCameraAction(View3D view, float x, float y, float z)
	{
		// A single column per axis and zero duration, with the start left as given.
		this(view, 0.0f, false, false, new float[][]{{x}, {y}, {z}});
	}
	
	public MoveCameraAction(View3D view, float duration, float fromX, float fromY, float fromZ, float toX, float toY, float toZ)
	{
		// The leading zeros are replaced with the camera location, so the from values become the
		// middle column of a three-point curve ending at to.
		this(view, duration, true, false, new float[][]{{0, fromX, toX}, {0, fromY, toY}, {0, fromZ, toZ}});
	}

	public MoveCameraAction(View3D view, float duration, boolean updateInitialValues, boolean relative, float[][] controlPoints)
	{
		super(duration, controlPoints);
		this.updateInitialValues = updateInitialValues;
		this.relative = relative;
		viewToAnimate = view;
	}
	
	public MoveCameraAction(MoveCameraAction copyFrom)
	{
		super(copyFrom);
		
		this.viewToAnimate = copyFrom.viewToAnimate;
		this.updateInitialValues = copyFrom.updateInitialValues;
		this.relative = copyFrom.relative;
	}
	
	public Action deepCopy()
	{
		return new MoveCameraAction(this);
	}
	
	public static MoveCameraAction createOrbitAction(View3D view, float duration, float fromX, float fromY, float fromZ,
			float toX, float toY, float toZ)
	{
		MoveCameraAction toReturn = new MoveCameraAction(view, duration, false, false,
				new float[][]{{fromX, toX}, {fromY, toY}, {fromZ, toZ}});
		toReturn.isOrbit = true;
		
		return toReturn;
	}
	
	protected void prepareForFirstUpdate()
	{
		if (updateInitialValues)
		{
			controlPoints[0][0] = viewToAnimate.getCameraLocationX();
			controlPoints[1][0] = viewToAnimate.getCameraLocationY();
			controlPoints[2][0] = viewToAnimate.getCameraLocationZ();
			if (controlPoints.length > 3)
			{
				controlPoints[3][0] = viewToAnimate.getCameraTargetX();
				controlPoints[4][0] = viewToAnimate.getCameraTargetY();
				controlPoints[5][0] = viewToAnimate.getCameraTargetZ();
			}
		}
	}
	
	protected void update(float[] point)
	{
		if (isOrbit)
			viewToAnimate.setCameraLocationSpherical(point[0], point[1], point[2]);
		else
		{
			viewToAnimate.setCameraLocation(point[0], point[1], point[2]);
			if (point.length >= 6)
				viewToAnimate.setCameraTarget(point[3], point[4], point[5], relative);
		}
	}
	
	private boolean updateInitialValues;
	/**
	 * Only forwarded to setCameraTarget; the location call does not take it.
	 */
	private boolean relative;
	private View3D viewToAnimate;
	private boolean isOrbit;

}
