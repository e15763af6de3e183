package com.welronix.ui.transition;

import com.welronix.ui.Scene;
import com.welronix.ui.View;
import com.welronix.util.RGBAColor;

import javax.microedition.khronos.opengles.GL10;

/**
 * Fades through black. With fadeOutFirst the old scene fades to black during the first half and
 * the new one fades in during the second; otherwise (or with no old scene) the new scene fades in
 * over the whole duration. Only the scene on screen is updated.
 */
public class FadeTransition extends Transition
{
	private float duration;
	private float elapsed;
	private boolean fadeOutFirst;
	private View overlay;

	public FadeTransition(float duration, boolean fadeOutFirst)
	{
		this.duration = duration;
		this.fadeOutFirst = fadeOutFirst;
	}

	private float getOutDuration()
	{
		return fadeOutFirst && getOutScene() != null ? duration / 2 : 0;
	}

	public boolean shouldUpdateInScene()
	{
		return !shouldUpdateOutScene();
	}

	public boolean shouldUpdateOutScene()
	{
		return elapsed < getOutDuration();
	}

	public void update(float dt)
	{
		elapsed += dt;
	}

	public boolean isDone()
	{
		return elapsed >= duration;
	}

	public void render(GL10 gl)
	{
		float outDuration = getOutDuration();
		float darkness;
		if (elapsed < outDuration)
		{
			getOutScene().render(gl);
			darkness = elapsed / outDuration;
		}
		else
		{
			getInScene().render(gl);
			float inDuration = duration - outDuration;
			darkness = inDuration > 0 ? 1 - (elapsed - outDuration) / inDuration : 0;
		}
		if (overlay == null)
		{
			overlay = new View();
			overlay.setBackgroundColor(RGBAColor.getBlackColor());
		}
		overlay.setOpacity(Math.max(0, darkness));
		overlay.render(gl);
	}
}
