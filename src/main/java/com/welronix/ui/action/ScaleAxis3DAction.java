/*
 * Animates the scale of an Object3D on a single axis, from its scale when the action first runs to
 * newScale. prepareForFirstUpdate replaces the curve's placeholder start of 0 with the current
 * scale on that axis, and update writes each sample to that axis only.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class ScaleAxis3DAction extends BezierAction		{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	
	public Object3D object;
	private int axis;
	
	public ScaleAxis3DAction(Object3D object, float time, int axis, float newScale )		{
		super(time, new float[][] {{0, newScale}});
		this.object = object;
		this.axis = axis;
	}
	
	@Override
	public Action deepCopy() {
		ScaleAxis3DAction copy = new ScaleAxis3DAction(object, 0, axis, 0);
		copyInto(copy);
		return copy;
	}

	@Override
	protected void prepareForFirstUpdate() {
		float scale;
		switch(axis)		{
			case AXIS_X:  scale = object.getScaleX(); break;
			case AXIS_Y:  scale = object.getScaleY(); break;
			case AXIS_Z:  scale = object.getScaleZ(); break;
			// An unknown axis keeps the start at 0, and update then changes nothing.
			default: return;
		}
		controlPoints[0][0] = scale;
	}

	@Override
	protected void update(float[] data) {
		switch(axis)		{
			case AXIS_X:
				object.setScaleX(data[0]);
				break;
			case AXIS_Y:
				object.setScaleY(data[0]);
				break;
			case AXIS_Z:
				object.setScaleZ(data[0]);
				break;
		}
	}

}
