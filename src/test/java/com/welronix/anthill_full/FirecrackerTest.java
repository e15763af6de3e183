package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.items.tool.Firecracker;
import com.welronix.ui.View;

@RunWith(RobolectricTestRunner.class)
public class FirecrackerTest {
	@Test
	public void aDroppedFirecrackerBurnsItsFuseAndExplodes() {
		Game g = Game.started();
		Anthill a = g.anthill();
		g.tap((View) Game.get(Anthill.class, a, "firecrackerButton"));
		g.down(300, 400);
		g.move(200, 450);
		g.run(0.2);
		g.up(200, 450);
		assertTrue(g.onGame(() -> a.mines.size() == 1 && a.mines.elementAt(0) instanceof Firecracker));
		// It lands where it was let go, less the tool's drag offset.
		assertEquals(200, (int) g.onGame(() -> ((View) a.mines.elementAt(0)).getX()));
		// No ant is needed: the fuse burns down, then it blows up and goes.
		g.waitFor(() -> g.played("fuse.ogg") > 0, 5);
		assertEquals(0, (int) g.onGame(() -> Game.counter("explosions")));
		g.waitFor(() -> Game.counter("explosions") == 1, 10);
		assertTrue(g.played("explosion.ogg") > 0);
		g.waitFor(() -> a.mines.isEmpty(), 10);
	}
}
