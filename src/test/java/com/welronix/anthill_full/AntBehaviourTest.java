package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.utility.Achievements;

/**
 * Ants on their own: red ants (aggressiveness 1/3 at first launch) fight black ones (0, so they
 * never start a fight) and kill them; the dead ant fades away and the death counters go up.
 */
@RunWith(RobolectricTestRunner.class)
public class AntBehaviourTest {
	@Test
	public void coloursFightAndAntsDie() {
		Game g = Game.started();
		Anthill a = g.anthill();
		assertTrue(g.onGame(() -> a.redAntCount() > 0 && a.blackAntCount() > 0));
		int session = g.onGame(() -> Achievements.sessionAntsKilled()), total = g.onGame(() -> Achievements.totalAntsKilled());

		Ant[] killed = new Ant[1];
		g.waitFor(() -> {
			for (Object o : a.ants)
				if (((Ant) o).state() == 17)
					killed[0] = (Ant) o;
			return killed[0] != null;
		}, 60);
		assertFalse(g.onGame(() -> killed[0].red()));
		assertTrue(g.played("ant_killed_by_ant.ogg") > 0);
		assertTrue(g.onGame(() -> Achievements.sessionAntsKilled() > session && Achievements.totalAntsKilled() > total));
		g.waitFor(() -> !a.ants.contains(killed[0]), 20);
	}
}
