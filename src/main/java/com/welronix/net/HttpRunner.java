package com.welronix.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.welronix.ui.Director;

/**
 * One HTTP request. start() runs it on its own thread and calls the listener back through
 * Director.runOnMainThread; execute() runs it on the calling thread. Redirects are not followed.
 */
public class HttpRunner implements Runnable {
	/** System property naming the studio's server, e.g. "http://127.0.0.1:8080". */
	public static final String SERVER_PROPERTY = "anthill.server";
	public static final String DEFAULT_SERVER = "https://www.studio.example";

	private final String url;
	private final String form;
	private final String authorization;
	private final HttpRunnerListener listener;
	private volatile boolean canceled;
	private byte[] body;
	private String charset = "UTF-8";

	/** path is taken from the server the setting names. form is sent as a POST body. */
	HttpRunner(String path, String form, String authorization, HttpRunnerListener listener) {
		this.url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER) + path;
		this.form = form;
		this.authorization = authorization;
		this.listener = listener;
	}

	/** Builds an x-www-form-urlencoded body from name/value pairs; null values are sent empty. */
	static String form(String... pairs) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < pairs.length; i += 2) {
				if (i > 0)
					sb.append('&');
				sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
			}
		} catch (java.io.UnsupportedEncodingException e) {
		}
		return sb.toString();
	}

	void start() {
		new Thread(this, "HttpRunner").start();
	}

	public void run() {
		final int result = execute();
		Director.runOnMainThread(new Runnable() {
			public void run() {
				if (!canceled)
					listener.httpFinished(HttpRunner.this, body == null ? 0 : body.length, result);
			}
		});
	}

	/** Blocking; returns the HTTP status, or -1 when no answer came. */
	int execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (authorization != null)
				conn.setRequestProperty("Authorization", authorization);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			String type = conn.getContentType();
			if (type != null && type.indexOf("charset=") != -1)
				charset = type.substring(type.indexOf("charset=") + 8).split(";")[0].replace("\"", "").trim();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1;)
					bytes.write(buf, 0, n);
				in.close();
			}
			body = bytes.toByteArray();
			return code;
		} catch (Exception e) {
			body = e.toString().getBytes();
			return -1;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/** After cancel() the listener is not called. */
	public void cancel() {
		canceled = true;
	}

	/** The body as text; when no answer came, the error met instead. */
	public String getResponseAsText() throws java.io.UnsupportedEncodingException {
		return body == null ? null : new String(body, charset);
	}
}
