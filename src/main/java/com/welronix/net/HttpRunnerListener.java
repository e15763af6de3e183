package com.welronix.net;

/**
 * Told about an HttpRunner's request on the Director's main thread, never after the runner's
 * cancel().
 */
public interface HttpRunnerListener {
	/**
	 * size is the number of body bytes read, responseCode the HTTP status or -1 when no answer
	 * came. Returns true once the result is handled.
	 */
	public boolean httpFinished(HttpRunner runner, int size, int responseCode);

	public void httpProgress(int bytesRead, int totalBytes);
}
