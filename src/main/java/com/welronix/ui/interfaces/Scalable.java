package com.welronix.ui.interfaces;

/**
 * This interface indicates that a node may be scaled.
 */
public interface Scalable
{
	public float getScaleX();

	public float getScaleY();

	/**
	 * Sets the same scale on both axes.
	 */
	public void setScale(float scale);

	public void setScale(float scaleX, float scaleY);
}
