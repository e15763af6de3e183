/*
 * Seeds soundDisabled with the first-launch and fast-device flags, drops a rock, sweeps the
 * burning glass, and then checks that none of Anthill.soundFiles was played.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.Rock;
import com.welronix.ui.View;

/** A stored soundDisabled preference silences the game: tool clicks, a dropped rock, the burning glass. */
@RunWith(RobolectricTestRunner.class)
public class SoundDisabledTest {
	@Test
	public void storedSoundDisabledSilencesTheGame() throws Exception {
		Game.seedPreferences("soundDisabled", 1, "firstLaunch", 1, "isFastDevice", 1);
		Game g = Game.started();
		Anthill a = g.anthill();
		g.tap((View) Game.get(Anthill.class, a, "rockButton"));
		g.tap(300, 600);
		// Sounds are counted only after a Rock is among the items, so the drop has really
		// happened.
		g.waitFor(() -> {
			for (Object o : a.items)
				if (o instanceof Rock)
					return true;
			return false;
		}, 10);
		g.run(2);
		g.tap((View) Game.get(Anthill.class, a, "burnButton"));
		g.down(300, 500);
		g.move(320, 520);
		g.run(0.5);
		g.up(320, 520);
		g.run(0.5);
		assertEquals(Anthill.AnthillBurnAnts, (int) g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction")));
		int plays = 0;
		// The play counts of every listed file are summed, so any single play fails the test.
		for (String file : Anthill.soundFiles)
			plays += g.played(file);
		assertEquals(0, plays);
	}
}
