package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.Magnet;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class MagnetTest {
	@Test
	public void theHeldMagnetDropsOnItsChainAndPullsAntsUntilLetGo() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// Tools act once a frame: run at a device's display rate.
		g.tap((View) Game.get(Anthill.class, a, "magnetButton"));
		assertEquals(Anthill.AnthillAttractAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		// Held at (300, 300): the magnet flies down and switches on once there; it pulls towards
		// its shadow 75 below.
		g.down(300, 300);
		g.waitFor(() -> Magnet.isOn(), 5);
		assertEquals("(300.0, 300.0)", g.onGame(() -> ((View) Game.get(Magnet.class, null, "singleton")).getPosition().toString()));
		g.waitFor(() -> antsNear(a, 300, 375) >= 3, 30);
		g.up(300, 300);
		g.run(0.1);
		assertFalse(g.onGame(() -> Magnet.isOn()));
		// It flies back up and goes.
		g.waitFor(() -> {
			for (Object o : a.items)
				if (o instanceof Magnet)
					return false;
			return true;
		}, 5);
	}

	private static int antsNear(Anthill a, float x, float y) {
		int n = 0;
		for (Object o : a.ants) {
			Ant ant = (Ant) o;
			if (ant.state() < 16 && Math.hypot(ant.getXf() - x, ant.getYf() - y) < 20)
				n++;
		}
		return n;
	}
}
