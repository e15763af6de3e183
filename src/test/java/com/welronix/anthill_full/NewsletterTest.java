package com.welronix.anthill_full;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.views.AboutScene;
import com.welronix.net.StudioServer;
import com.welronix.ui.Director;
import com.welronix.ui.View;

/** About → Feedback & More → Newsletter Sign Up: signs up, and the same (remembered) address again is already signed up. */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {
	@Test
	public void signsUpOnceThenTheSameAddressIsAlreadySignedUp() throws Exception {
		StudioServer server = new StudioServer("antfan", "s3cret").use();
		Game g = Game.started();
		AboutScene about = g.openAbout();
		View feedback = (View) Game.get(AboutScene.class, about, "feedbackButton");
		g.tap(feedback);
		g.press("Newsletter Sign Up");
		g.press("Yes");
		g.type("ann@mail.example");
		g.press("Ok");
		g.waitFor(() -> Director.getDialog().getMessage().startsWith("Please check your email"), 10);
		assertTrue(server.subscribers.contains("ann@mail.example"));
		g.press("Ok");
		g.waitFor(() -> Director.getDialog() == null, 5);

		g.tap(feedback);
		g.press("Newsletter Sign Up");
		g.press("Yes");
		g.press("Ok"); // the address typed before comes up again
		g.waitFor(() -> "You've already signed up for the newsletter with this email.".equals(Director.getDialog().getMessage()), 10);
		assertEquals(2, server.requests);
		server.stop();
	}
}
