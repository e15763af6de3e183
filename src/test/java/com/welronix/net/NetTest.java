/*
 * Starts a local StudioServer only to learn its address, stops it, and points HttpRunner at that
 * dead address through a system property. The Feedback and Twitter calls must then return -1, and
 * the reason is kept in the response string. The property is cleared afterwards, even when an
 * assertion fails.
 */
package com.welronix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the callers read when the studio's server does not answer (the dialog flows are in FeedbackAndMoreTest). */
@RunWith(RobolectricTestRunner.class)
public class NetTest {
	@Test
	public void noAnswerIsMinusOneWithTheReasonKept() throws Exception {
		StudioServer server = new StudioServer("antfan", "s3cret");
		String address = server.address();
		server.stop();
		System.setProperty(HttpRunner.SERVER_PROPERTY, address);
		try {
			assertEquals(-1, Feedback.submitFeedback("ann@mail.example", "Ann", "Hello", "Pocket Ants", null));
			assertEquals(-1, Twitter.followOnTwitter("antfan", "s3cret"));
			assertTrue(Twitter.getResponseString().contains("Connect"));
		} finally {
			System.clearProperty(HttpRunner.SERVER_PROPERTY);
		}
	}
}
