package com.welronix.net;

/**
 * Sends a feedback message to the studio's server (see HttpRunner.SERVER_PROPERTY).
 */
public class Feedback {
	/** Blocking; returns the HTTP status, or -1 when no answer came. versionName may be null. */
	public static int submitFeedback(String email, String name, String message, String appTitle, String versionName) {
		String form = HttpRunner.form("email", email, "name", name, "message", message, "app", appTitle, "version", versionName);
		return new HttpRunner("/feedback", form, null, null).execute();
	}
}
