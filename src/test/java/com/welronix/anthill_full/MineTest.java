package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class MineTest {
	@Test
	public void minesArmThenBlowUpAntsAndTheTenthSwitchesToRocks() {
		Game g = Game.started();
		Anthill a = g.anthill();
		View mineButton = (View) Game.get(Anthill.class, a, "mineButton");
		View firecrackerButton = (View) Game.get(Anthill.class, a, "firecrackerButton");
		g.tap(mineButton);
		assertEquals(Anthill.AnthillPlaceMine, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		// Ten mines in two rows, 120 apart: a press makes one, the release drops it.
		for (int i = 0; i < 10; i++) {
			g.tap(60 + i % 5 * 120, 350 + i / 5 * 150);
			if (i == 0)
				assertEquals(1, (int) g.onGame(() -> a.mines.size()));
		}
		// The tenth mine hits the limit: the tool becomes the rock and both explosive buttons go.
		assertEquals(Anthill.AnthillSquashAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		g.waitFor(() -> !mineButton.isVisible() && !firecrackerButton.isVisible(), 5);
		g.waitFor(() -> g.played("armmine.ogg") > 0, 20);
		// An ant walking onto an armed mine sets it off; the blast kills the ants under it and
		// sets off the armed mines within 200.
		g.waitFor(() -> Game.counter("explosions") > 0, 120);
		assertTrue(g.played("explosion.ogg") > 0);
		g.waitFor(() -> {
			for (Object o : a.ants)
				if (((Ant) o).state() == 21)
					return true;
			return false;
		}, 10);
		g.waitFor(() -> Game.counter("explosions") > 1, 10);
	}
}
