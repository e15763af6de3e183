package com.welronix.ui.action;

import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

/**
 * Changes a view's background color (all four channels) from its color at the start of the action
 * to the given one.
 */
public class BackgroundColorAction extends BezierAction
{
	private View view;

	private BackgroundColorAction(View view, float duration, RGBAColor to)
	{
		super(duration, new float[][] { { 0, to.getRed() }, { 0, to.getGreen() }, { 0, to.getBlue() }, { 0, to.getAlpha() } });
		this.view = view;
	}

	private BackgroundColorAction(BackgroundColorAction copyFrom)
	{
		super(copyFrom);
		this.view = copyFrom.view;
	}

	public static Action backgroundColorActionForView(View view, RGBAColor to, float duration)
	{
		return new BackgroundColorAction(view, duration, to);
	}

	public Action deepCopy()
	{
		return new BackgroundColorAction(this);
	}

	protected void prepareForFirstUpdate()
	{
		RGBAColor from = view.getBackgroundColor();
		if (from == null)
		{
			// A view without a background starts from the target color, fully transparent.
			from = new RGBAColor(controlPoints[0][1], controlPoints[1][1], controlPoints[2][1], 0);
		}
		controlPoints[0][0] = from.getRed();
		controlPoints[1][0] = from.getGreen();
		controlPoints[2][0] = from.getBlue();
		controlPoints[3][0] = from.getAlpha();
	}

	protected void update(float[] point)
	{
		view.setBackgroundColor(new RGBAColor(point[0], point[1], point[2], point[3]));
	}
}
