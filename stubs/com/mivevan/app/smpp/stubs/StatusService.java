package com.mivevan.app.smpp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for Twitter's status update service of the basic-auth API that TwiterModule posts to
 * (POST http://twitter.com/statuses/update.xml, form field status, HTTP basic auth). It knows the
 * accounts it is given (user name to password), refuses any other credentials with 401, keeps each
 * accepted status by user so a test can read it back, and answers with the status XML.
 * Point the app at it with the setting twitter_service_url = url().
 */
public class StatusService {
	private final HttpServer server;
	private final Map<String, String> accounts;
	private final Map<String, List<String>> statuses = new HashMap<>();
	private int lastId;

	public StatusService(Map<String, String> accounts) throws IOException {
		this.accounts = accounts;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/statuses/update.xml", this::update);
		server.start();
	}

	/** The service's address, for the setting twitter_service_url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The statuses accepted from the user, oldest first. */
	public synchronized List<String> statuses(String user) {
		return new ArrayList<>(statuses.getOrDefault(user, new ArrayList<String>()));
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void update(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("POST")) {
			error(ex, 405, "This method requires a POST.");
			return;
		}
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String[] user = { "", null };
		if (auth != null && auth.startsWith("Basic ")) {
			user = new String(Base64.getDecoder().decode(auth.substring(6)), "UTF-8").split(":", 2);
		}
		if (user.length < 2 || !accounts.containsKey(user[0]) || !accounts.get(user[0]).equals(user[1])) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Twitter API\"");
			error(ex, 401, "Could not authenticate you.");
			return;
		}
		String status = null;
		for (String pair : new String(ex.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
			if (pair.startsWith("status=")) {
				status = URLDecoder.decode(pair.substring(7), "UTF-8");
			}
		}
		if (status == null) {
			error(ex, 403, "Client must provide a 'status' parameter with a value.");
			return;
		}
		List<String> list = statuses.computeIfAbsent(user[0], k -> new ArrayList<String>());
		list.add(status);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<status>\n<id>" + list.size() + "</id>\n<text>"
				+ AlbumInfoService.esc(status) + "</text>\n<user>\n<screen_name>" + AlbumInfoService.esc(user[0])
				+ "</screen_name>\n</user>\n</status>\n";
		AlbumInfoService.send(ex, 200, "application/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}

	private void error(HttpExchange ex, int code, String message) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hash>\n<request>/statuses/update.xml</request>\n<error>"
				+ message + "</error>\n</hash>\n";
		AlbumInfoService.send(ex, code, "application/xml; charset=utf-8", xml.getBytes("UTF-8"));
	}
}
