package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.Item;
import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.WaterTool;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class StormTest {
	@Test
	public void theStormRainsAndEachTapStrikesTheNearestAnt() {
		Game g = Game.started();
		Anthill a = g.anthill();
		g.tap((View) Game.get(Anthill.class, a, "stormButton"));
		assertEquals(Anthill.AnthillDrownAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		Item storm = (Item) Game.get(WaterTool.class, null, "singleton");
		assertTrue(g.played("rain.ogg") > 0);
		// Each tap strikes the live ant nearest to it.
		for (int i = 1; i <= 2; i++) {
			Ant ant = g.liveAnt(0, 700, 20);
			g.tap(g.onGame(() -> ant.getX()), g.onGame(() -> ant.getY()));
			assertEquals(23, (int) g.onGame(() -> ant.state()));
			assertEquals(i, (int) g.onGame(() -> Game.counter("antsZapped")));
		}
		assertTrue(g.played("lightning.ogg") > 0);
		// The water rises.
		g.waitFor(() -> Game.get(WaterTool.class, storm, "water0") != null, 10);
		// Another tool stops the storm.
		g.tap((View) Game.get(Anthill.class, a, "rockButton"));
		assertFalse(g.onGame(() -> (Boolean) Game.get(Item.class, storm, "enabled")));
	}
}
