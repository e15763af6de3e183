/*
 * Starts the game from scratch and waits for the splash scene, then the Anthill scene, then its
 * splashComplete flag. It then expects ants to be present and burning to be the current action.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.ui.scene.SplashScene;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void splashThenGameWithIntroAndHud() {
		Game g = Game.start();
		g.waitFor(() -> g.scene() instanceof SplashScene, 10);
		g.waitFor(() -> g.scene() instanceof Anthill, 30);
		Anthill a = g.anthill();
		g.waitFor(() -> (Boolean) Game.get(Anthill.class, a, "splashComplete"), 60);
		assertTrue(g.onGame(() -> a.ants.size() > 0));
		assertEquals(Anthill.AnthillBurnAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
	}
}
