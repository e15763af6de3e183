package com.welronix.ui.interfaces;

import com.welronix.util.RGBAColor;

/**
 * This interface indicates that a node has a color (red, green and blue channels, 0 to 1) on top
 * of its opacity.
 */
public interface Colorable extends Fadable
{
	public float getRed();

	public float getGreen();

	public float getBlue();

	public void setRed(float r);

	public void setGreen(float g);

	public void setBlue(float b);

	public void setColor(float r, float g, float b, float a);

	public void setColor(RGBAColor color);

	public RGBAColor getColor();
}
