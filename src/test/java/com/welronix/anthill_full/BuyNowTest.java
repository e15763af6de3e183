package com.welronix.anthill_full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.admob.android.ads.AdView;
import com.welronix.ui.View;

/**
 * Demo build with no ad to show (the ad stand-in's anthill.noad setting): the buy-now button takes the ad's
 * place under the raised HUD; in a demobuynow build a tap opens the browser at buyNowURL and logs it, in plain
 * demo it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyNowTest {
	@Test
	public void buyNowButtonOpensTheStoreOnlyInBuyNowBuilds() {
		System.setProperty("anthill.noad", "true"); // no ad comes
		Game g = Game.start("demobuynow");
		AnthillApp app = g.app;
		AdView ad = app.adView;
		assertNull(g.anthill());
		g.waitFor(() -> g.anthill() != null && (Boolean) Game.get(Anthill.class, g.anthill(), "splashComplete"), 60);
		View buy = (View) Game.get(Anthill.class, g.anthill(), "buyNowButton");
		View hud = (View) Game.get(Anthill.class, g.anthill(), "hud_layer");
		g.waitFor(() -> buy.isVisible(), 10);
		assertNotEquals(android.view.View.VISIBLE, ad.getVisibility());
		int layoutY = g.onGame(() -> com.welronix.system.layout.Layout.getDefaultProperties().getChildDictionary("app.Anthill", false).getPoint("hudRightPos").getY());
		assertEquals(layoutY - buy.getHeight(), (int) g.onGame(() -> hud.getY()));

		g.tap(buy);
		g.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10);
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(app.buyNowURL), browser.getData());
		assertTrue(ShadowLog.getLogsForTag("FlurryInterface").stream().anyMatch(l -> l.msg.contains("User clicked Buy Now")));

		app.buyNowURL = null; // what the plain demo build sets
		g.tap(buy);
		g.run(0.5);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
