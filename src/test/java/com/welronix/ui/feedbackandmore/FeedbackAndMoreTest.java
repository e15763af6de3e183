package com.welronix.ui.feedbackandmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.welronix.anthill_full.AnthillApp;
import com.welronix.anthill_full.utility.AnthillNewsletterHandler;
import com.welronix.net.StudioServer;
import com.welronix.system.ConcreteFont;
import com.welronix.system.ImageManager;
import com.welronix.system.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.Node;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.util.Size;

/**
 * About's Feedback & More flows (the game's handlers and the engine's FeedbackAndMoreHandler)
 * through their dialogs, against the replacement studio server.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAndMoreTest {
	private StudioServer server;

	@Before
	public void setUp() throws Exception {
		// the dialogs read the layout from the application's resources
		Robolectric.buildActivity(AnthillApp.class).get();
		ImageManager.initStatics();
		ConcreteFont.initStatics();
		Sound.initStatics();
		Director.screenSize = new Size.Int(480, 320);
		Director.hideDialog();
		server = new StudioServer("antfan", "s3cret").use();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static DialogView dialog() {
		return Director.getDialog();
	}

	/** Replaces the dialog's text field with text, as typed on the keyboard. */
	private static void type(String text) {
		DialogView d = dialog();
		for (int i = d.getResponseString().length(); i > 0; i--)
			d.pressedKey('\u007f', '\u007f');
		for (char c : text.toCharArray())
			d.pressedKey(c, c);
	}

	private static Button find(Node node, String title) {
		for (Object child : node.getChildrenNodes()) {
			if (child instanceof Button && title.equals(((Button) child).getTitle()))
				return (Button) child;
			Button b = find((Node) child, title);
			if (b != null)
				return b;
		}
		return null;
	}

	private static void press(String title) {
		dialog().buttonClicked(find(dialog(), title));
	}

	/** One frame of the Director's main loop: runs what was handed over with runOnMainThread. */
	private static void frame() throws Exception {
		Method run = Director.class.getDeclaredMethod("runScheduledRunnables");
		run.setAccessible(true);
		run.invoke(null);
	}

	private static boolean running(String threadName) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(threadName) && t.isAlive())
				return true;
		return false;
	}

	/** Waits for the request on threadName to end, then runs a frame; returns the dialog shown. */
	private static String answer(String threadName) throws Exception {
		while (running(threadName))
			Thread.sleep(10);
		frame();
		return dialog().getMessage();
	}

	@Test
	public void newsletterRefusesBadAddressAndCancelSilencesTheAnswer() throws Exception {
		new AnthillNewsletterHandler().beginNewsLetter();
		press("Yes");
		type("ann@mail");
		press("Ok");
		assertEquals("Please make sure your email is valid.", dialog().getMessage());
		assertEquals(0, server.requests);
		press("Ok"); // the address can be typed again
		type("bob@mail.example");
		press("Ok");
		while (running("HttpRunner"))
			Thread.sleep(10);
		press("Cancel"); // the answer is already waiting for the main loop
		frame();
		assertNull(dialog());
		assertEquals(1, server.requests);
	}

	@Test
	public void twitterFollowsWithTheRightPasswordOnlyThenIsAlreadyFollowing() throws Exception {
		FeedbackAndMoreStrings strings = new FeedbackAndMoreStrings() {
			public String getString(byte id) {
				return "#" + id;
			}
		};
		FeedbackAndMoreHandler twitter = new FeedbackAndMoreHandler(null, null, false, null, "About", "savedEmail", "savedName",
				null, null, null, null, "Pocket Ants", "1.0", strings, null);
		twitter.showFeedbackType(FeedbackAndMoreHandler.TYPE_TWITTER);
		type("antfan");
		press("#4");
		type("wrong");
		press("#4");
		assertEquals("#" + FeedbackAndMoreStrings.TWITTER_ERROR_PASSWORD_FAM_STR, answer("Cancelable action thread"));
		press("#4");
		press("#4"); // the user name is kept
		type("s3cret");
		press("#4");
		assertEquals("#" + FeedbackAndMoreStrings.TWITTER_OK_FAM_STR, answer("Cancelable action thread"));
		assertTrue(server.followers.contains("antfan"));
		press("#4");

		twitter.showFeedbackType(FeedbackAndMoreHandler.TYPE_TWITTER);
		type("antfan");
		press("#4");
		type("s3cret");
		press("#4");
		assertEquals("#" + FeedbackAndMoreStrings.TWITTER_ERROR_ALREADY_FOLLOWING_FAM_STR, answer("Cancelable action thread"));
	}
}
