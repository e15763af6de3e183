/*
 * Animates a Label's font color along a BezierAction curve, with one control-point row each for
 * red, green and blue and an optional fourth row for alpha. When only a target color is given,
 * resetFirstPoint makes prepareForFirstUpdate copy the label's current font color into the first
 * column, so the fade starts from the color then shown.
 */
package com.welronix.ui.action;

import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;

public class FontColorAction extends BezierAction
{
	private Label label;
	private boolean resetFirstPoint;
	
	public FontColorAction(FontColorAction copyFrom) {
		super(copyFrom);
		this.label = copyFrom.label;
		this.resetFirstPoint = copyFrom.resetFirstPoint;
	}
	
	/**
	 * Indicates that the initial color should be set dynamically at the start of the animation
	 * based on the current font color.
	 */
	public FontColorAction(Label label, float duration, RGBAColor to) {
		this(label, duration, new float[][]{{0.0F, to.getRed()}, {0.0F, to.getGreen()}, {0.0F, to.getBlue()}}, true);
	}
	
	public FontColorAction(Label label, float duration, RGBAColor from, RGBAColor to) {
		this(label, duration, new float[][]{{from.getRed(), to.getRed()}, {from.getGreen(), to.getGreen()}, {from.getBlue(), to.getBlue()}}, false);
	}

	protected FontColorAction(Label label, float duration, float[][] controlPoints, boolean resetFirstPoint) {
		super(duration, controlPoints);
		this.label = label;
		this.resetFirstPoint = resetFirstPoint;
	}

	public Action deepCopy() {
		return new FontColorAction(this);
	}
	
	protected void prepareForFirstUpdate() {
		if (resetFirstPoint) {
			// Reads the font color once, so the zero starts built by the target-only constructor
			// are replaced before any step.
			RGBAColor currentColor = label.getFontColor();
			controlPoints[0][0] = currentColor.getRed();
			controlPoints[1][0] = currentColor.getGreen();
			controlPoints[2][0] = currentColor.getBlue();
			if (controlPoints.length > 3)
				controlPoints[3][0] = currentColor.getAlpha();
		}
	}

	protected void update(float[] point) {
		label.setFontRed(point[0]);
		label.setFontGreen(point[1]);
		label.setFontBlue(point[2]);
		// Alpha is set only when a fourth row exists, which none of the RGBAColor constructors
		// build.
		if (point.length > 3)
			label.setFontAlpha(point[3]);
	}
}
