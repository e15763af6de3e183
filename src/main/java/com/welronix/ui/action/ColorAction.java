/*
 * Animates a Colorable's red, green and blue along a curve run by BezierAction, with one
 * control-point row per channel and an optional fourth row for opacity. The target-only
 * constructor sets resetFirstPoint, so prepareForFirstUpdate replaces the zero starts with the
 * node's color at that moment. Each update pushes the computed channels into setColor.
 */
package com.welronix.ui.action;

import com.welronix.ui.interfaces.Colorable;
import com.welronix.util.RGBAColor;

public class ColorAction extends BezierAction
{
	private boolean resetFirstPoint;
	private Colorable node;
	
	public ColorAction(ColorAction copyFrom)
	{
		super(copyFrom);
		this.resetFirstPoint = copyFrom.resetFirstPoint;
		this.node = copyFrom.node;
	}
	
	/* indicates that the first point in this animation should be set dynamically,
	 * computed at the start of the animation based on the current color of the node.
	 */
	public ColorAction(Colorable node, float duration, RGBAColor to)
	{
		// Builds three rows only, so opacity is never animated through this constructor.
		this(node, duration, new float[][]{{0.0F, to.getRed()}, {0.0F, to.getGreen()}, {0.0F, to.getBlue()}}, true);
	}
	
	public ColorAction(Colorable node, float duration, RGBAColor from, RGBAColor to)
	{
		this(node, duration, new float[][]{{from.getRed(), to.getRed()}, {from.getGreen(), to.getGreen()}, {from.getBlue(), to.getBlue()}}, false);
	}

	public ColorAction(Colorable node, float duration, float[][] controlPoints, boolean resetFirstPoint)
	{
		super(duration, controlPoints);
		this.node = node;
		this.resetFirstPoint = resetFirstPoint;
	}

	public Action deepCopy()
	{
		return new ColorAction(this);
	}
	
	protected void prepareForFirstUpdate()
	{
		if (resetFirstPoint)
		{
			controlPoints[0][0] = node.getRed();
			controlPoints[1][0] = node.getGreen();
			controlPoints[2][0] = node.getBlue();
			if (controlPoints.length > 3)
				controlPoints[3][0] = node.getOpacity();
		}
	}
	
	protected void update(float[] point)
	{
		// With three rows the node's current opacity is passed back as is, so only the color
		// channels move.
		node.setColor(point[0], point[1], point[2], point.length > 3 ? point[3] : node.getOpacity());
	}
}
