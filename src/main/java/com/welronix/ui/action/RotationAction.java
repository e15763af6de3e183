package com.welronix.ui.action;

import com.welronix.ui.interfaces.Rotatable;

/**
 * Turns a node by the given angle (radians), relative to its rotation when the action starts.
 */
public class RotationAction extends BezierAction
{
	private Rotatable node;
	protected float startRotation;

	public RotationAction(Rotatable node, float radians, float duration)
	{
		super(duration, new float[][] { { 0, radians } });
		this.node = node;
	}

	public RotationAction(RotationAction copyFrom)
	{
		super(copyFrom);
		this.node = copyFrom.node;
	}

	public Action deepCopy()
	{
		return new RotationAction(this);
	}

	protected void prepareForFirstUpdate()
	{
		startRotation = node.getRotation();
	}

	protected void update(float[] point)
	{
		node.setRotation(startRotation + point[0]);
	}
}
