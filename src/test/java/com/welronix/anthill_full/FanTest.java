package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.Blower;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class FanTest {
	@Test
	public void reTapsStepTheSpeedAndTheHeldFanBlowsAntsAway() {
		Game g = Game.started();
		Anthill a = g.anthill();
		// Tools act once a frame: run at a device's display rate.
		View button = (View) Game.get(Anthill.class, a, "fanButton");
		// Selecting starts at 200; each tap on the selected button doubles it, and 1600 wraps to 200.
		float[] speeds = new float[6];
		for (int i = 0; i < 6; i++) {
			g.tap(button);
			speeds[i] = g.onGame(() -> Blower.speed());
		}
		assertArrayEquals(new float[] { 1, 2, 4, 1, 2, 4 }, speeds, 0);
		// Held 30 below an ant (the tool sits 60 above the finger), the fan at 800 blows it 200 up
		// within 2 s; a walking ant makes 120 at most.
		Ant ant = g.liveAnt(250, 650, 10);
		float y = g.onGame(() -> ant.getYf());
		int x = g.onGame(() -> ant.getX());
		g.down(x, (int) y + 90);
		g.waitFor(() -> ant.getYf() < y - 200, 2);
		g.up(x, (int) y + 90);
		assertTrue(g.played("fan.ogg") > 0);
	}
}
