/*
 * Runs the feedback flow from the About screen against a server object that keeps each submission
 * as a map in its feedback list. Each prompt is answered in turn: type replaces the open dialog's
 * input and OK moves to the next prompt. The test then checks the thank-you text and the submitted
 * fields.
 */
package com.welronix.anthill_full;

import static org.junit.Assert.*;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.AboutScene;
import com.welronix.net.StudioServer;
import com.welronix.ui.Director;
import com.welronix.ui.View;

/** About → Feedback & More → Send us Feedback: e-mail, name and message reach the studio's server; thank-you alert. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Test
	public void feedbackTypedIntoTheDialogsReachesTheServer() throws Exception {
		StudioServer server = new StudioServer("antfan", "s3cret").use();
		Game g = Game.started();
		AboutScene about = g.openAbout();
		g.tap((View) Game.get(AboutScene.class, about, "feedbackButton"));
		g.press("Send us Feedback");
		g.press("OK");
		// The text typed here is the e-mail address, the next is the name and the last is the
		// message, so they must follow the order in which the dialogs ask.
		g.type("ann@mail.example");
		g.press("OK");
		g.type("Ann");
		g.press("OK");
		g.type("More ants, please");
		g.press("OK");
		assertEquals("Thank you for submitting your feedback.", g.onGame(() -> Director.getDialog().getMessage()));
		Map<String, String> got = server.feedback.get(0);
		assertEquals("ann@mail.example", got.get("email"));
		assertEquals("Ann", got.get("name"));
		assertEquals("More ants, please", got.get("message"));
		// The version sent is expected to match the app's own version name.
		assertEquals(g.app.getVersionName(), got.get("version"));
		g.press("OK");
		g.waitFor(() -> Director.getDialog() == null, 5);
		server.stop();
	}
}
