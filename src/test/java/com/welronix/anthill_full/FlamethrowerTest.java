package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.Flamethrower;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class FlamethrowerTest {
	@Test
	public void theFlameSetsAntsAlightAndTheyBurnToDeath() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// Tools act once a frame: run at a device's display rate.
		g.tap((View) Game.get(Anthill.class, a, "flamethrowerButton"));
		// Held and aimed at ants until one catches fire.
		g.burnAnts(300, 400, () -> g.played("burning_ant2.ogg") > 0, 60);
		assertTrue(g.played("flamethrower.ogg") > 0);
		// Letting go takes the flamethrower away and ends the burning.
		g.run(0.1);
		assertTrue(g.onGame(() -> a.burnRect.getWidth() == 0 && !a.items.contains(Game.get(Flamethrower.class, null, "singleton"))));
		// The ant on fire burns to death.
		g.waitFor(() -> Game.counter("antsBurned") > 0, 10);
		assertTrue(g.played("flame_whoosh2.ogg") > 0);
	}
}
