/*
 * Rotates one sprite over time through its image-rect-aware setRotation; a deep copy shares the
 * sprite and rect, so it turns the same sprite.
 */
package com.welronix.ui.action;

import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;

/**
 * A RotationAction on a Sprite, set through Sprite.setRotation(double, ImageRect) with the given
 * image rect.
 */
public class SpriteRotationAction extends RotationAction
{
	private Sprite sprite;
	private ImageRect rect;

	public SpriteRotationAction(float duration, Sprite sprite, float radians, ImageRect rect)
	{
		super(sprite, radians, duration);
		this.sprite = sprite;
		this.rect = rect;
	}

	public SpriteRotationAction(SpriteRotationAction copyFrom)
	{
		super(copyFrom);
		this.sprite = copyFrom.sprite;
		this.rect = copyFrom.rect;
	}

	public Action deepCopy()
	{
		return new SpriteRotationAction(this);
	}

	protected void update(float[] point)
	{
		// Each step sets startRotation plus point[0], widened to double for this setRotation
		// overload.
		sprite.setRotation((double) (startRotation + point[0]), rect);
	}
}
