/*
 * A local score server, standing in for the game's online one (whose host can't be had here).
 * It answers the two requests HighScores makes, score2.php and postscore2.php, and keeps the
 * scores it is sent in memory. Point the game at it with the system property
 * sinisterplanet.scores.url set to the base URL that start() returns.
 * Run it by hand with: java com.calrolix.scoreserver.ScoreServer [port]
 */
package com.calrolix.scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the stored scores of a game as "uuid=name=points=wave=time" records joined by "~",
 * and stores posted scores, one record per uuid, dropping any whose checksum does not match.
 */
public final class ScoreServer {
	/** gameid -> uuid -> record */
	private final Map<String, Map<String, String>> games = new HashMap<String, Map<String, String>>();
	private HttpServer server;

	/**
	 * Starts serving on 127.0.0.1 at the given port (0 picks a free one).
	 * @return the base URL, e.g. "http://127.0.0.1:PORT/php/android/"
	 */
	public synchronized String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/php/android/";
	}

	/**
	 * Stops serving; the stored scores are dropped with the server.
	 */
	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String answer;
		int status = 200;
		// uploadScores builds ".../android//postscore2.php", so only the path's ending is matched
		if (path.endsWith("/postscore2.php")) {
			answer = post(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		} else if (path.endsWith("/score2.php")) {
			answer = scores(first(form(exchange.getRequestURI().getRawQuery()), "gameid"));
		} else {
			answer = "not found";
			status = 404;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** The records of one game joined by "~". */
	private synchronized String scores(String gameid) {
		Map<String, String> records = games.get(gameid);
		return records == null ? "" : String.join("~", records.values());
	}

	/** Stores each posted score whose checksum matches; a later post of a uuid replaces it. */
	private synchronized String post(Map<String, List<String>> form) {
		List<String> uuids = form.getOrDefault("uuid[]", new ArrayList<String>());
		int stored = 0;
		for (int i = 0; i < uuids.size(); i++) {
			try {
				String uuid = uuids.get(i);
				int points = Integer.parseInt(form.get("score[]").get(i));
				int wave = Integer.parseInt(form.get("wave[]").get(i));
				// the client sends (points * 5 + 27) % 12345 as a double, e.g. "337.0"
				if (Double.parseDouble(form.get("cs[]").get(i)) != (points * 5 + 27) % 12345) continue;
				String record = uuid + "=" + form.get("name[]").get(i) + "=" + points + "=" + wave + "=" + form.get("time[]").get(i);
				games.computeIfAbsent(form.get("gameid[]").get(i), k -> new LinkedHashMap<String, String>()).put(uuid, record);
				stored++;
			} catch (RuntimeException e) {
				// a record with a missing field or a bad number is dropped
			}
		}
		return "stored " + stored;
	}

	/** Splits a form body or query into its values by name, decoding each. */
	private static Map<String, List<String>> form(String text) {
		Map<String, List<String>> form = new HashMap<String, List<String>>();
		if (text == null) return form;
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			form.computeIfAbsent(name, k -> new ArrayList<String>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return form;
	}

	private static String first(Map<String, List<String>> form, String name) {
		List<String> values = form.get(name);
		return values == null ? "" : values.get(0);
	}

	/** Decodes a form value; one that is not validly encoded is kept as sent. */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	public static void main(String[] args) throws IOException {
		System.out.println(new ScoreServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
	}
}
