package com.welronix.ui.interfaces;

/**
 * This interface indicates that a node has an opacity that may be changed, e.g. by a FadeToAction.
 */
public interface Fadable
{
	/**
	 * @return the node's own opacity, 0 (transparent) to 1 (opaque)
	 */
	public float getOpacity();

	public void setOpacity(float opacity);
}
