package com.welronix.net;

/**
 * Signs an e-mail address up to the studio's newsletter (see HttpRunner.SERVER_PROPERTY).
 */
public class Newsletter {
	/**
	 * Starts the sign-up and returns its runner at once; listener hears the result on the main
	 * thread. A 302 answer is not followed: callers count it as success.
	 */
	public static HttpRunner joinNewsletter(String email, HttpRunnerListener listener) {
		HttpRunner runner = new HttpRunner("/newsletter", HttpRunner.form("email", email), null, listener);
		runner.start();
		return runner;
	}
}
