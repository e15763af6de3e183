package com.welronix.anthill_full;

import static org.junit.Assert.*;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.nontool.Ant;
import com.welronix.anthill_full.items.tool.DrawnPath;
import com.welronix.anthill_full.views.AnimateButton;
import com.welronix.util.Point;

@RunWith(RobolectricTestRunner.class)
public class PathTest {
	@Test
	public void antsMarchAlongADrawnPathUntilTheLimit() {
		Game g = Game.started();
		Anthill a = g.anthill();
		AnimateButton button = (AnimateButton) Game.get(Anthill.class, a, "pathButton");
		// The intro's ants are over the path limit; the tool comes back as they leave.
		g.waitFor(() -> a.ants.size() < a.maxAnts() && button.isVisible() && (Boolean) Game.get(AnimateButton.class, button, "showUp"), 30);
		g.run(0.5);
		g.tap(button);
		assertEquals(Anthill.AnthillSetPath, tool(g, a));
		// A U round the field, long enough for the ants to fill up.
		int[][] u = { { 300, 150 }, { 550, 150 }, { 550, 400 }, { 550, 650 }, { 300, 650 }, { 50, 650 } };
		g.down(50, 150);
		for (int[] p : u) {
			g.run(0.05);
			g.move(p[0], p[1]);
		}
		g.run(0.05);
		g.up(50, 650);
		// The path starts off screen at the nearest edge (the left one) and follows the finger.
		DrawnPath d = g.onGame(() -> (DrawnPath) a.drawnPaths.lastElement());
		assertEquals(1, (int) g.onGame(() -> a.drawnPaths.size()));
		assertEquals(8, (int) g.onGame(() -> d.path.size()));
		assertTrue(g.onGame(() -> ((Point) d.path.firstElement()).equals(Point.makePoint(0, 150))));
		// One ant at once, then one each second: they walk in from the edge along the drawn points.
		g.waitFor(() -> following(a) > 0, 2);
		g.waitFor(() -> near(a, 550, 400), 20);
		// At maxAnts + 10 ants the path goes, and so does the tool.
		g.waitFor(() -> !a.drawnPaths.contains(d), 60);
		assertTrue(g.onGame(() -> a.ants.size()) >= a.maxAnts() + 10);
		assertEquals(Anthill.AnthillNone, tool(g, a));
		assertFalse((Boolean) Game.get(AnimateButton.class, button, "showUp"));
		// A longer path keeps its first points when its buffers grow.
		g.onGame(() -> {
			for (int i = 0; i < 8; i++)
				d.addPoint(Point.makePoint(50, 600 - 50 * i));
			return null;
		});
		assertEquals(150f, ((FloatBuffer) Game.get(DrawnPath.class, d, "pointData")).get(1), 0f);
	}

	static int tool(Game g, Anthill a) {
		return g.onGame(() -> (Integer) Game.get(Anthill.class, a, "currentAction"));
	}

	static int following(Anthill a) {
		int n = 0;
		for (Object o : a.ants)
			if ((Boolean) Game.get(Ant.class, o, "followingPath"))
				n++;
		return n;
	}

	static boolean near(Anthill a, float x, float y) {
		for (Object o : a.ants)
			if ((Boolean) Game.get(Ant.class, o, "followingPath") && Math.hypot(((Ant) o).getXf() - x, ((Ant) o).getYf() - y) < 30)
				return true;
		return false;
	}
}
