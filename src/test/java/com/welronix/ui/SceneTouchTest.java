package com.welronix.ui;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.system.ImageManager;
import com.welronix.ui.event.TouchEvent;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A touch queued on a Scene is delivered to the view under it, down to up.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTouchTest
{
	private final Vector received = new Vector();

	private View recordingView(final String name, int x)
	{
		View view = new View(new Rect.Int(x, 10, 50, 50))
		{
			public boolean touchDown(TouchEvent.Touch touch, TouchEvent event)
			{
				received.addElement(name + " down " + touch.getLocation().getX());
				return true;
			}

			public boolean touchUp(TouchEvent.Touch touch, TouchEvent event)
			{
				received.addElement(name + " up");
				return true;
			}
		};
		return view;
	}

	private static boolean send(Scene scene, int action, float x, float y)
	{
		MotionEvent motion = MotionEvent.obtain(0, 0, action, x, y, 0);
		// The touch's state is queued on it now and taken off when the event is dispatched.
		TouchEvent event = new TouchEvent(motion);
		motion.recycle();
		return event.dispatch(scene);
	}

	@Test
	public void touchReachesTheViewItHits()
	{
		// The Layout and images that Scene reads need the application's resources.
		Robolectric.buildActivity(AnthillApp.class).get();
		ImageManager.initStatics();
		Director.screenSize = new Size.Int(480, 320);
		Scene scene = new Scene();
		scene.addChild(recordingView("left", 10));
		scene.addChild(recordingView("right", 100));

		send(scene, MotionEvent.ACTION_DOWN, 120, 30);
		// the up lands outside, but goes to the view the touch began on
		send(scene, MotionEvent.ACTION_UP, 300, 300);

		Vector expected = new Vector();
		expected.addElement("right down 120");
		expected.addElement("right up");
		assertEquals(expected, received);
	}
}
