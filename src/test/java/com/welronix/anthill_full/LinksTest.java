package com.welronix.anthill_full;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.AboutScene;
import com.welronix.ui.View;

/** The Twitter, Facebook and Forum icons on About open their pages in the browser. */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
	@Test
	public void socialIconsOpenTheirPagesInTheBrowser() {
		Game g = Game.started();
		AboutScene about = g.openAbout();
		assertEquals("http://twitter.com/", opened(g, about, "twitterButton").substring(0, 19));
		assertTrue(opened(g, about, "facebookButton").endsWith("/redir/anthill_android_facebook.html"));
		assertTrue(opened(g, about, "forumButton").endsWith("/redir/anthill_android_forum.html"));
	}

	private static String opened(Game g, AboutScene about, String button) {
		g.tap((View) Game.get(AboutScene.class, about, button));
		Intent[] started = new Intent[1];
		g.waitFor(() -> (started[0] = shadowOf(g.app).getNextStartedActivity()) != null, 5);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		return started[0].getDataString();
	}
}
