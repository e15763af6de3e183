/*
 * Moves an Object3D along a BezierAction curve with one control-point row each for x, y and z, and
 * writes the computed point back through setX, setY and setZ. prepareForFirstUpdate either copies
 * the object's current location into the first column or, for offset actions, adds it to every
 * column. rewind then subtracts the first column again, so the offsets can be reapplied on the
 * next run. With the rotate flag, the constructor turns every control point by the object's
 * rotation matrix at construction time.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;
import com.welronix.util.Point3D;

public class Move3DAction extends BezierAction
{
	/**
	 * Shared by all instances as scratch space for the 3x3 rotation read in the constructor;
	 * allocated on first use.
	 */
	private static float[] tmp;
	
	private Object3D object;
	private boolean isOffset;
	/**
	 * When false, prepareForFirstUpdate reads the object's location; when true, the control points
	 * are used exactly as given.
	 */
	private boolean ignoreFirstUpdateSetup;
	
	public Move3DAction(Object3D object, float duration, float x, float y, float z)
	{
		super(duration, new float[][]{{0.0F, x}, {0.0F, y}, {0.0F, z}});

		this.object = object;
		ignoreFirstUpdateSetup = false;
	}
	
	public Move3DAction(Object3D object, float duration, float fromX, float fromY, float fromZ, float toX, float toY, float toZ)
	{
		super(duration, new float[][]{{fromX, toX}, {fromY, toY}, {fromZ, toZ}});

		this.object = object;
		ignoreFirstUpdateSetup = true;
	}
	
	public Move3DAction(Object3D object, float duration, Point3D to)
	{
		this(object, duration, false, false, false, new float[][]{{0.0F, to.x}, {0.0F, to.y}, {0.0F, to.z}});
	}

	public Move3DAction(Object3D object, float duration, Point3D from, Point3D to)
	{
		this(object, duration, false, true, false, new float[][]{{from.x, to.x}, {from.y, to.y}, {from.z, to.z}});
	}

	public Move3DAction(Object3D object, float duration, Point3D from, Point3D control, Point3D to)
	{
		this(object, duration, false, true, false, new float[][]{{from.x, control.x, to.x}, {from.y, control.y, to.y}, {from.z, control.z, to.z}});
	}

	public Move3DAction(Object3D object, float duration, Point3D a, Point3D b, boolean isOffset)
	{
		// Three columns starting at zero, so the curve starts at the current location, or offset
		// from it, bends toward a and ends at b.
		this(object, duration, isOffset, false, false, new float[][]{{0, a.x, b.x}, {0, a.y, b.y}, {0, a.z, b.z}});
	}
	
	public Move3DAction(Object3D object, float duration, Point3D to, boolean isOffset)
	{
		this(object, duration, isOffset, false, false, new float[][]{{0.0F, to.x}, {0.0F, to.y}, {0.0F, to.z}});
	}
	
	public Move3DAction(Object3D object, float duration, boolean isOffset, boolean ignoreFirstUpdateSetup, boolean rotate, float[][] controlPoints)
	{
		super(duration, controlPoints);
		this.object = object;
		this.ignoreFirstUpdateSetup = ignoreFirstUpdateSetup;
		this.isOffset = isOffset;
		
		if (rotate)
		{
			if (tmp == null)
			{
				tmp = new float[9];
			}
			// transform the control points by the object's current rotation
			object.getRotation(tmp);
			for (int i = 0; i < controlPoints[0].length; ++i)
			{
				// Each column is multiplied by tmp read row by row: the new x is the first three
				// entries dotted with the old x, y and z.
				float x = tmp[0] * controlPoints[0][i] + tmp[1] * controlPoints[1][i] + tmp[2] * controlPoints[2][i];
				float y = tmp[3] * controlPoints[0][i] + tmp[4] * controlPoints[1][i] + tmp[5] * controlPoints[2][i];
				float z = tmp[6] * controlPoints[0][i] + tmp[7] * controlPoints[1][i] + tmp[8] * controlPoints[2][i];
				controlPoints[0][i] = x;
				controlPoints[1][i] = y;
				controlPoints[2][i] = z;
			}
		}
	}

	/**
	 * Moves along the given absolute control points, without reading the object's current location
	 */
	public Move3DAction(Object3D object, float duration, float[][] controlPoints)
	{
		this(object, duration, false, true, false, controlPoints);
	}
	
	public Move3DAction(Move3DAction copyFrom)
	{
		super(copyFrom);
		this.object = copyFrom.object;
		this.ignoreFirstUpdateSetup = copyFrom.ignoreFirstUpdateSetup;
		this.isOffset = copyFrom.isOffset;
	}
	
	public Action deepCopy()
	{
		return new Move3DAction(this);
	}

	protected void prepareForFirstUpdate()
	{
		if (!ignoreFirstUpdateSetup)
		{
			float x = object.getX();
			float y = object.getY();
			float z = object.getZ();

			if (isOffset)
			{
				for (int i = 0; i < controlPoints[0].length; ++i)
				{
					controlPoints[0][i] += x;
					controlPoints[1][i] += y;
					controlPoints[2][i] += z;
				}
			} else
			{
				controlPoints[0][0] = x;
				controlPoints[1][0] = y;
				controlPoints[2][0] = z;
			}
		}
	}
	
	public void rewind()
	{
		super.rewind();
		
		if (isOffset)
		{
			//since the control points are now absolute and not offsets, we have to subtract out the initial position for rewind to work properly.
			int length = controlPoints[0].length;
			// Example: an offset target of (5,0,0) with the object at (10,2,0) becomes (10,2,0) to
			// (15,2,0) after setup, and subtracting the first column restores (0,0,0) to (5,0,0).
			float x = controlPoints[0][0];
			float y = controlPoints[1][0];
			float z = controlPoints[2][0];
			for (int i = 0; i < length; i++)
			{
				controlPoints[0][i] -= x;
				controlPoints[1][i] -= y;
				controlPoints[2][i] -= z;
			}
		}
	}
	
	protected void update(float[] point)
	{
		object.setX(point[0]);
		object.setY(point[1]);
		object.setZ(point[2]);
	}

}
