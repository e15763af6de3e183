/*
 * Baits ants with a dropped strawberry, then drops a rock on the ant nearest to it and checks the
 * drop and ground-hit sounds, the rocks counter and a crush sound. Rocks then keep landing on the
 * main hill until that hill leaves the hills list, and the test expects a different main hill and
 * a moleCount of 1.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.AntHole;
import com.welronix.anthill_full.items.tool.Food;
import com.welronix.ui.View;
import com.welronix.util.Point;

@RunWith(RobolectricTestRunner.class)
public class RockTest {
	@Test
	public void rockFallsCrushesAntsAndSquashesHills() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// Bait: ants gather at a strawberry and eat it; the rock falls on the nearest one.
		g.tap((View) Game.get(Anthill.class, a, "feedButton"));
		g.drop(150, 250);
		Food f = g.onGame(() -> (Food) a.foods.lastElement());
		// HP below FOOD_HP means eating has begun, so ants are gathered at the food before the
		// rock is placed.
		g.waitFor(() -> (Integer) Game.get(Food.class, f, "HP") < Food.FOOD_HP, 60);

		g.tap((View) Game.get(Anthill.class, a, "rockButton"));
		assertEquals(Anthill.AnthillSquashAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		Point p = g.onGame(() -> nearestAnt(a, f).getPosition());
		g.drop(p.getX(), p.getY());
		assertEquals(1, g.played("rockdrop.ogg"));
		assertEquals(1, (int) g.onGame(() -> Game.counter("rocks")));
		g.waitFor(() -> g.played("rock_groundhit.ogg") == 1, 10);
		assertTrue("the rock crushed the eating ants", g.played("burned_crushed1.ogg") > 0);

		// Rocks on the main hill squash it until it restarts elsewhere, which counts as a whack.
		AntHole first = g.onGame(() -> mainHill(a));
		// A 90-second wall-clock limit keeps a hill that never moves from hanging the loop.
		long end = System.currentTimeMillis() + 90000;
		while (g.onGame(() -> a.hills.contains(first)) && System.currentTimeMillis() < end) {
			if (g.onGame(() -> first.size > 0))
				g.drop(first.getX(), first.getY());
			g.run(0.2);
		}
		AntHole next = g.onGame(() -> mainHill(a));
		assertTrue(next != null && next != first);
		assertEquals(1, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "moleCount")));
	}

	/**
	 * The smallest distanceToItem wins; ties keep the earlier ant, and an empty ants list gives
	 * null.
	 */
	static Ant nearestAnt(Anthill a, Food f) {
		Ant best = null;
		for (Object o : a.ants)
			if (best == null || ((Ant) o).distanceToItem(f) < best.distanceToItem(f))
				best = (Ant) o;
		return best;
	}

	static AntHole mainHill(Anthill a) {
		for (Object h : a.hills)
			if (((AntHole) h).isMainHill())
				return (AntHole) h;
		return null;
	}
}
