/*
 * Rotates an Object3D about a fixed axis by animating a single angle, in radians, along a
 * BezierAction curve. Each update builds the axis-angle rotation matrix from that angle. When
 * setRotation is true the matrix is set directly; when false, the rotation captured at the first
 * update is multiplied by it, so the turn is relative to the starting orientation. The two-angle
 * constructor sets the rotation outright, while the end-angle-only one rotates from the current
 * orientation.
 */
package com.welronix.ui.action;

import com.welronix.ui.Object3D;

public class Rotation3DAction extends BezierAction
{
	private Object3D myObject;
	/**
	 * Unit axis components and their pairwise products, computed once so each update needs only
	 * the cosine and sine.
	 */
	private float x, y, z, xy, xz, yz, xx, yy, zz;
	private float[] r;
	private boolean setRotation;
	
	public Rotation3DAction(Object3D object, float endAngle, float axisX, float axisY, float axisZ, float duration)
	{
		this(object, 0, endAngle, axisX, axisY, axisZ, duration, false);
	}

	public Rotation3DAction(Object3D object, float startAngle, float endAngle, float axisX, float axisY, float axisZ, float duration)
	{
		this(object, startAngle, endAngle, axisX, axisY, axisZ, duration, true);
	}

	public Rotation3DAction(Object3D object, float startAngle, float endAngle, float axisX, float axisY, float axisZ, float duration, boolean setRotation)
	{
		super(duration, createControlPoints(startAngle, endAngle));
		
		// A zero axis gives length 0, and the divisions below then produce NaN or infinite
		// components.
		float length = (float)Math.sqrt(axisX*axisX + axisY*axisY + axisZ*axisZ);
	
		this.setRotation = setRotation;
		if (!setRotation)
		{
			r = new float[9];
		}
		
		myObject = object;
		
		x = axisX / length;
		y = axisY / length;
		z = axisZ / length;
		xy = x*y;
		xz = x*z;
		yz = y*z;
		xx = x*x;
		yy = y*y;
		zz = z*z;
	}
	
	public Rotation3DAction(Rotation3DAction copyFrom)
	{
		super(copyFrom);
		this.myObject = copyFrom.myObject;
		this.x = copyFrom.x;
		this.y = copyFrom.y;
		this.z = copyFrom.z;
		this.xy = copyFrom.xy;
		this.xz = copyFrom.xz;
		this.yz = copyFrom.yz;
		this.xx = copyFrom.xx;
		this.yy = copyFrom.yy;
		this.zz = copyFrom.zz;
		this.setRotation = copyFrom.setRotation;
		
		if (this.setRotation == false)
		{
			this.r = new float[9];
			System.arraycopy(copyFrom.r, 0, this.r, 0, 9);
		}
	}
	
	private static float[][] createControlPoints(float startAngle, float endAngle)
	{
		return new float[][]{{startAngle, endAngle}};
	}
	
	public Action deepCopy()
	{
		return new Rotation3DAction(this);
	}
	
	protected void prepareForFirstUpdate()
	{
		if (setRotation == false)
		{
			myObject.getRotation(r);
		}
	}
	
	protected void update(float[] point)
	{
		float cos = (float)Math.cos(point[0]);
		float sin = (float)Math.sin(point[0]);
		
		// One minus cosine scales the axis products; at angle 0 it is 0 and the matrix reduces to
		// the identity.
		float omc = 1.0f - cos;
		
		float m00 = cos+xx*omc,    m01 = xy*omc-z*sin, m02 = xz*omc+y*sin;
		float m10 = xy*omc+z*sin,  m11 = cos+yy*omc,   m12 = yz*omc-x*sin;
		float m20 = xz*omc-y*sin,  m21 = yz*omc+x*sin, m22 = cos+zz*omc;
		
		if (setRotation == true)
		{
			myObject.setRotationArbitrary(	m00, m01, m02,
											m10, m11, m12,
											m20, m21, m22 );
		}
		else
		{
			// Perform a matrix Multiplication: r * m
			myObject.setRotationArbitrary(	r[0]*m00+r[1]*m10+r[2]*m20, r[0]*m01+r[1]*m11+r[2]*m21, r[0]*m02+r[1]*m12+r[2]*m22,
					  						r[3]*m00+r[4]*m10+r[5]*m20, r[3]*m01+r[4]*m11+r[5]*m21, r[3]*m02+r[4]*m12+r[5]*m22,
					  						r[6]*m00+r[7]*m10+r[8]*m20, r[6]*m01+r[7]*m11+r[8]*m21, r[6]*m02+r[7]*m12+r[8]*m22   );
		}
	}
}
