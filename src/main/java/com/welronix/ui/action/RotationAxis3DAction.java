/*
 * Rotates an Object3D about one axis by an angle that the base BezierAction interpolates from 0 to
 * the target radians. Each update turns the running angle into a change since the previous sample,
 * held in prevRadians, and applies only that change. objectAxes chooses the object's own axes or
 * the parent's axes.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class RotationAxis3DAction extends BezierAction		{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 2;
	
	public Object3D object;
	private int axis;
	private float prevRadians;
	private boolean objectAxes;
	
	public RotationAxis3DAction(Object3D object, float time, int axis, boolean objectAxes, float radians)		{
		super(time, new float[][] {{0, radians}});
		this.object = object;
		this.axis = axis;
		this.objectAxes = objectAxes;
	}
	
	@Override
	public Action deepCopy() {
		RotationAxis3DAction copy = new RotationAxis3DAction(object, 0, axis, objectAxes, 0);
		copyInto(copy);
		return copy;
	}

	@Override
	protected void update(float[] data) {
		// Rotation is applied in steps, so only the change since the last sample is used; samples
		// 0.3 then 0.5 rotate by 0.3 and then 0.2, which totals 0.5.
		float delta = data[0] - prevRadians;
		prevRadians = data[0];
		if(objectAxes)		{
			switch(axis)		{
				case AXIS_X:
					object.rotateX(delta);
					break;
				case AXIS_Y:
					object.rotateY(delta);
					break;
				case AXIS_Z:
					object.rotateZ(delta);
					break;
			}
		}
		else		{
			// Parent-frame rotation; an axis value outside 0 to 2 rotates nothing in either
			// branch.
			switch(axis)		{
				case AXIS_X:
					object.rotateParentX(delta);
					break;
				case AXIS_Y:
					object.rotateParentY(delta);
					break;
				case AXIS_Z:
					object.rotateParentZ(delta);
					break;
			}			
		}
	}

}
