/*
 * Stand-in for the studio's web services, which can't be had: its feedback service and newsletter
 * sign-up, and the social site's "follow" call for the studio's account. A small working HTTP
 * server (JDK com.sun.net.httpserver) bound to 127.0.0.1 on a free port; use() points the app's
 * setting (system property HttpRunner.SERVER_PROPERTY) at it.
 *   POST /feedback              email, name, message, app, version: stored; 200, or 400 without a message
 *   POST /newsletter            email: signed up with a 302 to a confirmation page (callers must not
 *                               follow it: the page does not exist); the same address again gets 200
 *                               with the "already signed up" sentence; 400 without an address
 *   POST /friendships/create/ExampleStudio   HTTP Basic for the account the server was started
 *                               with: 200 and followed; 401 for wrong credentials; 403 "is already
 *                               on your list" on a repeat
 */
package com.welronix.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StudioServer {
	public static final String ALREADY_SIGNED_UP = "Hi, you've already signed up with this e-mail address.";

	/** Each feedback message received, as its form fields. */
	public final List<Map<String, String>> feedback = new Vector<Map<String, String>>();
	/** Addresses signed up to the newsletter. */
	public final Set<String> subscribers = new HashSet<String>();
	/** Users who follow the studio's account. */
	public final Set<String> followers = new HashSet<String>();
	/** Number of requests received. */
	public volatile int requests;

	private final HttpServer server;
	private final String user, password;

	/** Starts the server; user/password is the one account of the social site. */
	public StudioServer(String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String address() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points the app at this server. */
	public StudioServer use() {
		System.setProperty(HttpRunner.SERVER_PROPERTY, address());
		return this;
	}

	public void stop() {
		System.clearProperty(HttpRunner.SERVER_PROPERTY);
		server.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		requests++;
		Map<String, String> form = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = ex.getRequestURI().getPath();
		if (!ex.getRequestMethod().equals("POST")) {
			reply(ex, 405, "POST only");
		} else if (path.equals("/feedback")) {
			if (form.getOrDefault("message", "").isEmpty()) {
				reply(ex, 400, "No message");
			} else {
				feedback.add(form);
				reply(ex, 200, "Thank you");
			}
		} else if (path.equals("/newsletter")) {
			String email = form.getOrDefault("email", "");
			if (email.isEmpty()) {
				reply(ex, 400, "No address");
			} else if (!subscribers.add(email)) {
				reply(ex, 200, ALREADY_SIGNED_UP);
			} else {
				ex.getResponseHeaders().set("Location", "/newsletter/confirm-sent");
				reply(ex, 302, "Check your e-mail");
			}
		} else if (path.equals("/friendships/create/" + Twitter.STUDIO_ACCOUNT)) {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (!expected.equals(auth)) {
				reply(ex, 401, "Could not authenticate you.");
			} else if (!followers.add(user)) {
				reply(ex, 403, "Could not follow user: " + Twitter.STUDIO_ACCOUNT + " is already on your list.");
			} else {
				reply(ex, 200, "<user><screen_name>" + Twitter.STUDIO_ACCOUNT + "</screen_name></user>");
			}
		} else {
			reply(ex, 404, "Not found");
		}
	}

	private static Map<String, String> parse(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	private static void reply(HttpExchange ex, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
