/*
 * Opens the right HUD page, taps the spider button three times and reads Spider's static speed and
 * the button's selection. It then waits for an ant in state 24 to leave the ants list. A fourth
 * tap follows, and the test waits for spiderTimer to clear and the counted spiders to be gone.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.nontool.Spider;
import com.welronix.ui.control.Button;

/**
 * The spider button (right HUD page): a tap turns spiders on, taps while on raise the speed, the
 * third such tap turns them off; spiders descend and carry ants off.
 */
@RunWith(RobolectricTestRunner.class)
public class SpiderTest {
	@Test
	public void spidersOnFasterOffAndCarryAntsOff() {
		Game g = Game.started();
		Anthill a = g.anthill();
		Button spider = (Button) Game.get(Anthill.class, a, "spiderButton");
		g.tap((Button) Game.get(Anthill.class, a, "scrollRightButton"));
		g.waitFor(() -> spider.isVisible(), 10);

		g.tap(spider);
		g.waitFor(() -> spider.isSelected() && spiders(a) > 0, 10);
		g.tap(spider);
		g.tap(spider);
		// After the tap that turns spiders on, two raising taps leave speed at 2.
		assertEquals(2, g.onGame(() -> Game.get(Spider.class, null, "speed")));
		assertTrue(g.onGame(() -> spider.isSelected()));

		Ant[] caught = new Ant[1];
		g.waitFor(() -> {
			for (Object o : a.ants)
				if (((Ant) o).state() == 24)
					caught[0] = (Ant) o;
			return caught[0] != null;
		}, 60);
		g.waitFor(() -> !a.ants.contains(caught[0]), 20);

		g.tap(spider);
		assertFalse(g.onGame(() -> spider.isSelected()));
		assertEquals(0, g.onGame(() -> Game.get(Spider.class, null, "speed")));
		g.waitFor(() -> Game.get(Anthill.class, a, "spiderTimer") == null && spiders(a) == 0, 20);
	}

	private static int spiders(Anthill a) {
		int n = 0;
		for (Object o : a.items)
			if (o instanceof Spider && !((Spider) o).splashSpider)
				n++;
		return n;
	}
}
