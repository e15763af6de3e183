package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.ui.View;
import com.welronix.util.Point;

/** HUD paging: the scroll buttons slide the HUD and swap the visible tools and the spider button. */
@RunWith(RobolectricTestRunner.class)
public class HudPagingTest {
	@Test
	public void scrollRightThenLeft() {
		Game g = Game.started();
		Anthill a = g.anthill();
		View hud = (View) Game.get(Anthill.class, a, "hud_layer");
		View right = (View) Game.get(Anthill.class, a, "scrollRightButton");
		View left = (View) Game.get(Anthill.class, a, "scrollLeftButton");
		View spider = (View) Game.get(Anthill.class, a, "spiderButton");
		View burn = (View) Game.get(Anthill.class, a, "burnButton");
		Point rightPos = (Point) Game.get(Anthill.class, a, "hudRightPos");
		Point leftPos = (Point) Game.get(Anthill.class, a, "hudLeftPos");
		assertNotEquals(rightPos, leftPos);
		g.waitFor(() -> right.isVisible() && burn.isVisible(), 10);
		assertFalse(g.onGame(() -> left.isVisible() || spider.isVisible()));

		g.tap(right);
		g.waitFor(() -> hud.getPosition().equals(leftPos) && spider.isVisible() && left.isVisible(), 10);
		g.waitFor(() -> !right.isVisible() && !burn.isVisible(), 10);

		g.tap(left);
		g.waitFor(() -> hud.getPosition().equals(rightPos) && right.isVisible() && burn.isVisible(), 10);
		assertFalse(g.onGame(() -> left.isVisible() || spider.isVisible()));
	}
}
