/*
 * Stand-in for the SMAPI server that SmapiConnector posts events to; no package registry serves one.
 * Start: java -cp "target/classes:target/lib/*" smapi.SmapiServer PORT   (listens on 127.0.0.1)
 */
package smapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Takes POSTs of a JSON array of events with the trace headers, answers 4xx with the texts the
 * client maps to its errors, and prints each event it accepted.
 */
public class SmapiServer {

	static final List<String> HEADERS = Arrays.asList("x-vf-trace-source", "x-vf-trace-component",
			"x-vf-trace-source-version");
	static final List<String> EVENT_FIELDS = Arrays.asList("x-vf-trace-timestamp", "x-vf-trace-transaction-id",
			"event-type", "x-vf-trace-subject-id", "x-vf-trace-subject-region", "event-action");

	private final HttpServer server;

	/** Every accepted event with the request's headers, as printed. */
	public final List<String> accepted = new ArrayList<String>();

	public SmapiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				answer(exchange, 405, "Method not allowed");
				return;
			}
			StringBuilder headers = new StringBuilder();
			for (String header : HEADERS) {
				String value = exchange.getRequestHeaders().getFirst(header);
				if (value == null || value.isEmpty()) {
					answer(exchange, 400, "Missing header " + header);
					return;
				}
				headers.append(header).append('=').append(value).append(' ');
			}
			JsonArray events;
			try (InputStream in = exchange.getRequestBody()) {
				events = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
			} catch (RuntimeException e) {
				answer(exchange, 400, "Body is not a JSON array of events");
				return;
			}
			if (events.size() == 0) {
				answer(exchange, 400, "Body has to contain events with mandatory fields at least in single event");
				return;
			}
			for (JsonElement event : events) {
				for (String field : EVENT_FIELDS) {
					if (!event.getAsJsonObject().has(field)) {
						answer(exchange, 400, "Missing event field " + field);
						return;
					}
				}
			}
			for (JsonElement event : events) {
				String line = headers + event.toString();
				System.out.println(line);
				synchronized (accepted) {
					accepted.add(line);
				}
			}
			answer(exchange, 200, "{\"accepted\":" + events.size() + "}");
		} finally {
			exchange.close();
		}
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		SmapiServer server = new SmapiServer(Integer.parseInt(args[0]));
		System.out.println("SMAPI stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
	}
}
