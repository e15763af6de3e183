package com.welronix.net;

import android.util.Base64;

/**
 * Follows the studio's account on the social site for the user whose name and password are given,
 * with HTTP Basic authentication. The site's address is the studio server setting
 * (HttpRunner.SERVER_PROPERTY).
 */
public class Twitter {
	public static final String STUDIO_ACCOUNT = "ExampleStudio";

	private static volatile String responseString = "";

	/**
	 * Blocking; returns the HTTP status, or -1 when no answer came (getResponseString then says
	 * why). 403 with "is already on your list" in the body means already following.
	 */
	public static int followOnTwitter(String username, String password) {
		String auth = "Basic " + Base64.encodeToString((username + ":" + password).getBytes(), Base64.NO_WRAP);
		HttpRunner runner = new HttpRunner("/friendships/create/" + STUDIO_ACCOUNT, "", auth, null);
		int status = runner.execute();
		try {
			responseString = runner.getResponseAsText();
		} catch (Exception e) {
			responseString = e.toString();
		}
		return status;
	}

	/** The body of the last answer, or the error met when none came. */
	public static String getResponseString() {
		return responseString;
	}
}
