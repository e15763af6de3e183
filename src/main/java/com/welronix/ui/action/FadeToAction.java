package com.welronix.ui.action;

import com.welronix.ui.interfaces.Fadable;

/**
 * Fades a node from its opacity at the start of the action to the given opacity.
 */
public class FadeToAction extends BezierAction
{
	private Fadable node;

	public FadeToAction(float duration, Fadable node, float opacity)
	{
		// The 0 is replaced by the node's opacity when the action starts.
		super(duration, new float[][] { { 0, opacity } });
		this.node = node;
	}

	public FadeToAction(FadeToAction copyFrom)
	{
		super(copyFrom);
		this.node = copyFrom.node;
	}

	public Action deepCopy()
	{
		return new FadeToAction(this);
	}

	protected void prepareForFirstUpdate()
	{
		controlPoints[0][0] = node.getOpacity();
	}

	protected void update(float[] point)
	{
		node.setOpacity(point[0]);
	}
}
