package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.admob.android.ads.AdView;
import com.welronix.ui.View;

/** Demo build: the admob layout holds the game and the ad, which is asked for an ad and shown with the HUD, which moves up by its height. */
@RunWith(RobolectricTestRunner.class)
public class DemoBuildTest {
	@Test
	public void demoBuildShowsTheAdWithTheHud() {
		Game g = Game.start("demo");
		AnthillApp app = g.app;
		AdView ad = (AdView) app.findViewById(R.id.ad);
		assertSame(ad, app.adView);
		assertSame(g.glView, app.findViewById(R.id.glview));
		assertEquals("ad", ad.getText().toString());
		assertEquals(android.view.View.INVISIBLE, ad.getVisibility());
		g.waitFor(() -> g.anthill() != null && (Boolean) Game.get(Anthill.class, g.anthill(), "splashComplete"), 60);
		g.waitFor(() -> ad.getVisibility() == android.view.View.VISIBLE, 10);
		assertNull(Game.get(Anthill.class, g.anthill(), "buyNowButton"));
		View hud = (View) Game.get(Anthill.class, g.anthill(), "hud_layer");
		assertTrue(ad.getHeight() > 0);
		int layoutY = g.onGame(() -> com.welronix.system.layout.Layout.getDefaultProperties().getChildDictionary("app.Anthill", false).getPoint("hudRightPos").getY());
		assertEquals(layoutY - ad.getHeight(), (int) g.onGame(() -> hud.getY()));
	}
}
