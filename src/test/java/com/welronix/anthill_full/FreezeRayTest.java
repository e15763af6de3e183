/*
 * Checks the freeze ray's power cycle and its effect on ants. Power is a static field of
 * Freezeray, read with a null target after each tap. The burnAnts helper then steers the ray onto
 * the nearest live ant until the frozen counter rises.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.Freezeray;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class FreezeRayTest {
	@Test
	public void reTapsStepThePowerAndTheRayFreezesAnts() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// Tools act once a frame: run at a device's display rate.
		View button = (View) Game.get(Anthill.class, a, "freezeButton");
		// Selecting starts at power 0; each tap on the selected button steps it 1, 2, then 0.
		int[] powers = new int[4];
		for (int i = 0; i < 4; i++) {
			g.tap(button);
			powers[i] = g.onGame(() -> (Integer) Game.get(Freezeray.class, null, "power"));
		}
		// The first tap selects the tool at power 0 and later taps step it 1, 2, then back to 0.
		assertArrayEquals(new int[] { 0, 1, 2, 0 }, powers);
		// Tapping again to change the power leaves the freeze action selected.
		assertEquals(Anthill.AnthillFreezeAnt, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		g.burnAnts(300, 400, () -> Game.counter("antsFrozen") > 0, 60);
		assertTrue(g.played("freezeray.ogg") > 0 && g.played("freeze.ogg") > 0);
		assertTrue(g.onGame(() -> {
			for (Object o : a.ants)
				if (((Ant) o).state() == 15)
					return true;
			return false;
		}));
		g.run(0.1);
		// A 0.1 s run after burnAnts lets go gives the game time to empty the burn area to zero
		// width.
		assertEquals(0, (int) g.onGame(() -> a.burnRect.getWidth()));
	}
}
