package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.Antometer;

/** The settings a previous run left in the record store come back at the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRestoredTest {
	@Test
	public void storedAntometerSettingsAreUsedAtTheNextStart() throws Exception {
		Game.seedPreferences("firstLaunch", 1, "isFastDevice", 1, "maxAnts", 120, "percentMaxRedAntsPref", 0.25,
				"redAggressiveness", 0.75, "blackAggressiveness", 0.5);
		Game g = Game.started();
		Anthill a = g.anthill();
		// 120 is above the 50 a slow device may have: the stored fast-device flag came back too
		assertEquals(120, (int) g.onGame(() -> a.maxAnts()));
		assertEquals(0.25f, g.onGame(() -> a.percentMaxRedAnts()), 1e-6);
		assertEquals(30, (int) g.onGame(() -> a.maxRedAnts()));
		assertEquals(0.75f, g.onGame(() -> a.redAggressiveness), 1e-6);
		assertEquals(0.5f, g.onGame(() -> a.blackAggressiveness), 1e-6);
		Antometer m = (Antometer) Game.get(Anthill.class, a, "antometer");
		assertEquals(0.25f, g.onGame(() -> m.getAntRatio()), 1e-6);
	}
}
