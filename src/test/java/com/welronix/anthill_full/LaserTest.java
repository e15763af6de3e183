package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class LaserTest {
	@Test
	public void aFiredBeamZapsAntsUntilItsPowerIsGone() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// The beam loses power every frame: run at a device's display rate.
		g.tap((View) Game.get(Anthill.class, a, "laserButton"));
		// Aimed while held, fired on release: a beam through the hill in the middle.
		g.down(100, 572);
		g.move(300, 572);
		g.run(0.2);
		assertTrue(g.onGame(() -> a.lasers.isEmpty()));
		g.up(300, 572);
		g.run(0.1);
		assertEquals(1, (int) g.onGame(() -> a.lasers.size()));
		assertEquals(1, (int) g.onGame(() -> Game.counter("lasers")));
		assertTrue(g.played("laserstart.ogg") > 0 && g.played("laserloop.ogg") > 0);
		// Ants crossing it are zapped; at last it dies away.
		g.waitFor(() -> g.played("zap.ogg") > 0, 20);
		g.waitFor(() -> a.lasers.isEmpty(), 30);
		assertTrue(g.played("laserdie.ogg") > 0);
	}
}
