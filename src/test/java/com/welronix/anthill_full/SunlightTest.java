package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.Sunlight;
import com.welronix.anthill_full.utility.Sound;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class SunlightTest {
	@Test
	public void sunlightUnderTheLensBurnsAntsWhileHeld() {
		Game g = Game.started();
		Anthill a = g.anthill();
		g.run(3); // the ants calm down after the intro
		g.tap((View) Game.get(Anthill.class, a, "burnButton"));
		assertEquals(Anthill.AnthillBurnAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		// Pressed: the lens is out, its 20 px spot burns and glass_burning2 loops; let go, all of it stops.
		Sound glass = Sound.getSoundNamed("glass_burning2.ogg");
		g.down(300, 300);
		g.run(0.1);
		assertTrue(glass.isPlaying());
		assertTrue(g.onGame(() -> a.burnRect.getWidth() == 20 && a.items.contains(Sunlight.singleton)));
		g.up(300, 300);
		g.run(0.1);
		assertFalse(glass.isPlaying());
		assertTrue(g.onGame(() -> a.burnRect.getWidth() == 0 && !a.items.contains(Sunlight.singleton)));
		// Held over an ant, it sets it alight, and the ant burns to death.
		g.burnAnts(300, 300, () -> g.played("burning_ant2.ogg") > 0, 30);
		g.waitFor(() -> Game.counter("antsBurned") > 0, 20);
	}
}
