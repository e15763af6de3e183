/*
 * Default SceneDelegate whose every event method returns false and whose update does nothing, so a
 * subclass overrides only the calls it cares about.
 */
package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

/**
 * A SceneDelegate that handles nothing. trackballEvent hands the event on by type to
 * trackballMove, trackballClick or trackballUnclick, which subclasses may override.
 */
public class SceneDelegateAdapter implements SceneDelegate
{
	public boolean keyEvent(Scene scene, KeyEvent event)
	{
		return false;
	}

	public boolean unhandledKeyEvent(Scene scene, KeyEvent event)
	{
		return false;
	}

	public boolean touchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event)
	{
		return false;
	}

	public boolean unhandledTouchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event)
	{
		return false;
	}

	public boolean trackballEvent(Scene scene, TrackballEvent event)
	{
		// event types: 1 click, 2 unclick, 3 move
		switch (event.getType())
		{
		// Type 3 is the summed move that TrackballEvent.dispatchAppendedMove builds.
		case 3:
			return trackballMove(scene, event);
		case 1:
			return trackballClick(scene, event);
		case 2:
			return trackballUnclick(scene, event);
		}
		// Any type other than 1, 2 or 3 is left unhandled.
		return false;
	}

	/**
	 * Whatever an override returns is passed straight back as trackballEvent's result.
	 */
	public boolean trackballMove(Scene scene, TrackballEvent event)
	{
		return false;
	}

	public boolean trackballClick(Scene scene, TrackballEvent event)
	{
		return false;
	}

	public boolean trackballUnclick(Scene scene, TrackballEvent event)
	{
		return false;
	}

	/**
	 * trackballEvent never calls this, so overriding the three hooks leaves it at false.
	 */
	public boolean unhandledTrackballEvent(Scene scene, TrackballEvent event)
	{
		return false;
	}

	public void update(Scene scene, float dt)
	{
	}
}
