package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.AntHole;
import com.welronix.anthill_full.views.AnimateButton;

@RunWith(RobolectricTestRunner.class)
public class HillTest {
	@Test
	public void blackAndRedHillsArePlacedGrowAndStartAWar() {
		Game g = Game.started();
		Anthill a = g.anthill();
		g.tap((AnimateButton) Game.get(Anthill.class, a, "hillButton"));
		assertEquals(Anthill.AnthillMoveHill, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		// Black by default: the new hill becomes the main black hill and the old one shrinks away.
		AntHole first = g.onGame(() -> RockTest.mainHill(a));
		g.drop(150, 300);
		AntHole black = g.onGame(() -> RockTest.mainHill(a));
		int done = g.played("hill_complete2.ogg");
		assertTrue(black != first && !black.isRedHill() && !black.placing);
		assertEquals(150, black.getX());
		g.waitFor(() -> !a.hills.contains(first), 5);

		// The first red hill starts a war: a zero red share is raised to 0.1. It keeps 130 px from the black hill.
		AnimateButton red = (AnimateButton) Game.get(Anthill.class, a, "redAnthillButton");
		g.waitFor(() -> red.isVisible() && red.getWidth() < Game.WIDTH, 5);
		g.tap(red);
		assertFalse(AntHole.someRedHillExists());
		g.drop(200, 300);
		AntHole redHill = g.onGame(() -> (AntHole) a.hills.lastElement());
		assertTrue(redHill.isRedHill() && redHill.isMainHill() && AntHole.someRedHillExists());
		assertEquals(130, Math.hypot(redHill.getXf() - 150, redHill.getYf() - 300), 1);
		assertEquals(0.1f, g.onGame(() -> a.percentMaxRedAnts()), 1e-6);
		assertTrue(g.onGame(() -> black.isMainHill() && a.hills.contains(black)));

		// The black hill grows to full size and bursts black ants up to their share.
		g.waitFor(() -> black.size == AntHole.MAX_ANTHOLE && a.blackAntCount() == a.maxBlackAnts(), 60);
		assertTrue(g.played("hill_complete2.ogg") > done);
	}
}
