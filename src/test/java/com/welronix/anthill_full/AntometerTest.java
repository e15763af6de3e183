/*
 * Drives the Antometer panel through the Game helper: taps and holds go to the screen, private
 * fields are read by reflection, and values are read on the game's main thread through onGame. The
 * tab must first slide the panel to its right position before any +/-, ratio, aggressiveness or
 * help button is visible and can be tapped. The test closes the panel again at the end.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.Antometer;
import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.control.Button;
import com.welronix.util.Point;

/**
 * The Antometer: the tab opens and closes the panel; holding +/- changes maxAnts (and the needle); the black/red
 * buttons move the red share and calm/aggressive the aggressiveness by 0.1; "?" shows help.
 */
@RunWith(RobolectricTestRunner.class)
public class AntometerTest {
	@Test
	public void tabCountRatioAggressivenessHelp() {
		Game g = Game.started();
		Anthill a = g.anthill();
		Antometer m = (Antometer) Game.get(Anthill.class, a, "antometer");
		// The tab image's parent view is what gets tapped, so the tap lands in the middle of the
		// whole tab.
		View tab = ((View) Game.get(Antometer.class, m, "tabImg")).getSuperView();
		Button plus = button(m, "plus"), minus = button(m, "minus");

		g.tap(tab);
		// Waits for both the slide and the buttons, since a tap on a button that is still hidden
		// would miss.
		g.waitFor(() -> m.getPosition().equals(a.antometerRightPos) && plus.isVisible(), 10);

		View needle = (View) Game.get(Antometer.class, m, "antGauge");
		int before = g.onGame(() -> a.maxAnts());
		float rot = g.onGame(() -> needle.getRotation());
		// A hold of 0.3 s steps maxAnts more than once, and the needle turns back as the count
		// rises.
		hold(g, plus);
		int more = g.onGame(() -> a.maxAnts());
		assertTrue(more > before && g.onGame(() -> needle.getRotation()) < rot);
		hold(g, minus);
		assertTrue(g.onGame(() -> a.maxAnts()) < more);

		float red = ratio(g, a);
		g.tap(button(m, "moreRed"));
		g.tap(button(m, "moreRed"));
		// Two taps add 0.1 each, so 0.2 above the starting share; the 0.01 delta absorbs float
		// rounding.
		assertEquals(red + 0.2f, ratio(g, a), 0.01f);
		g.tap(button(m, "moreBlack"));
		assertEquals(red + 0.1f, ratio(g, a), 0.01f);

		// First launch: red 1/3, black 0 (each slider is clamped on its own).
		g.tap(button(m, "moreCalm"));
		// Calm takes red from 1/3 to about 0.233, while black, already at 0, cannot go lower. Two
		// aggressive taps then give red 0.433 and black 0.2.
		assertEquals(1 / 3f - 0.1f, g.onGame(() -> a.redAggressiveness), 0.01f);
		assertEquals(0, g.onGame(() -> a.blackAggressiveness), 0.01f);
		g.tap(button(m, "moreAgg"));
		g.tap(button(m, "moreAgg"));
		assertEquals(1 / 3f + 0.1f, g.onGame(() -> a.redAggressiveness), 0.01f);
		assertEquals(0.2f, g.onGame(() -> a.blackAggressiveness), 0.01f);

		// Each pair holds a help button's field name and a phrase its dialog text must contain.
		String[][] help = { { "totalAntsHelp", "Add or remove ants" }, { "ratioAntsHelp", "red and black pieces" },
				{ "aggressiveAntsHelp", "raging bull ant" } };
		for (String[] h : help) {
			g.tap(button(m, h[0]));
			assertTrue(g.onGame(() -> Director.getDialog().getMessage()).contains(h[1]));
			g.key(KeyEvent.KEYCODE_BACK);
			// Waiting for the dialog to close keeps the next help tap from reading the previous
			// dialog.
			g.waitFor(() -> Director.getDialog() == null, 10);
		}

		g.tap(tab);
		g.waitFor(() -> m.getPosition().equals(a.antometerLeftPos) && !plus.isVisible(), 10);
	}

	private static Button button(Antometer m, String name) {
		return (Button) Game.get(Antometer.class, m, name);
	}

	private static float ratio(Game g, Anthill a) {
		return g.onGame(() -> (Float) Game.get(Anthill.class, a, "percentMaxRedAnts"));
	}

	/**
	 * The 0.1 s after release lets the game handle the up event before the caller reads the count.
	 */
	private static void hold(Game g, View b) {
		Point p = g.center(b);
		g.down(p.getX(), p.getY());
		g.run(0.3);
		g.up(p.getX(), p.getY());
		g.run(0.1);
	}
}
