package com.welronix.ui.interfaces;

/**
 * This interface indicates that a node may be rotated.
 */
public interface Rotatable
{
	/**
	 * @return the current rotation in radians
	 */
	public float getRotation();

	/**
	 * @param radians the new rotation in radians
	 */
	public void setRotation(float radians);
}
