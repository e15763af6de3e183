/*
 * Abstract BezierAction base that holds the animated View in the protected node field.
 */
package com.welronix.ui.action;

import com.welronix.ui.View;

public abstract class NodeAction extends BezierAction
{

	public NodeAction(float duration, View node, float[][] controlPoints)
	{
		super(duration, controlPoints);
		this.node = node;
	}

	protected View node;
}
