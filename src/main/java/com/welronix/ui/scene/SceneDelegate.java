package com.welronix.ui.scene;

import com.welronix.ui.Scene;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.event.TouchEvent;
import com.welronix.ui.event.TrackballEvent;

/**
 * Receives a Scene's events and updates. The event methods return true when they handle the
 * event; the unhandled* methods get what nothing in the scene handled.
 */
public interface SceneDelegate
{
	public boolean keyEvent(Scene scene, KeyEvent event);

	public boolean unhandledKeyEvent(Scene scene, KeyEvent event);

	public boolean touchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event);

	public boolean unhandledTouchEvent(Scene scene, TouchEvent.Touch[] touches, TouchEvent event);

	public boolean trackballEvent(Scene scene, TrackballEvent event);

	public boolean unhandledTrackballEvent(Scene scene, TrackballEvent event);

	public void update(Scene scene, float dt);
}
