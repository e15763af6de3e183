package com.welronix.anthill_full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import com.welronix.ui.View;
import com.welronix.util.Point;

/** On the 600x1024 "zoom2" device (no Back key) the HUD's Exit button lies on the screen and, tapped, finishes the activity. */
@RunWith(RobolectricTestRunner.class)
public class NookExitTest {
	@Test
	public void exitButtonOnScreenFinishes() {
		ShadowBuild.setDevice("zoom2");
		Game g = Game.started();
		View exit = (View) Game.get(Anthill.class, g.anthill(), "exitButton");
		Point p = g.center(exit);
		assertTrue(p.getX() + exit.getWidthf() / 2 <= Game.WIDTH && p.getY() - exit.getHeightf() / 2 >= 0);
		shadowOf(g.app).resetIsFinishing(); // the licence refusal finished it already
		g.tap(p.getX(), p.getY());
		g.waitFor(() -> g.app.isFinishing(), 10);
	}
}
