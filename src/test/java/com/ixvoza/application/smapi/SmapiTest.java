/*
 * Tests the SMAPI client against an in-process SmapiServer that records each accepted post. The
 * buffer size, retry count and wait time must be set before the SMAPI classes load, so setUp sets
 * them before any service is created. Each service buffers events until the buffer is full and
 * then posts the batch with its own trace headers. failedBatch temporarily points the client at a
 * server that always answers with a given status and counts the calls, then restores the URL.
 */
package com.ixvoza.application.smapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvoza.application.errors.SmapiMissingHeaders;
import com.ixvoza.application.util.CommonConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import smapi.SmapiServer;

public class SmapiTest {

	static SmapiServer server;

	@BeforeClass
	public static void setUp() throws Exception {
		// read when the SMAPI classes load
		CommonConfig.setProperty("smapi.buffer.size", "2");
		// With a buffer of 2, the second send triggers the post; two retries and a short wait keep
		// the failure tests fast.
		CommonConfig.setProperty("smapi.number.of.retries", "2");
		CommonConfig.setProperty("smapi.wait.time", "10");
		server = new SmapiServer(0);
		// The URL can only be set after the server has started, because the port is known only
		// then.
		CommonConfig.setProperty("smapi.server.url", "http://127.0.0.1:" + server.getPort() + "/events");
	}

	@AfterClass
	public static void tearDown() {
		server.stop();
	}

	/**
	 * Builds a complete event whose transaction id tells the batch entries apart.
	 */
	static SmapiEvent event(String id) {
		return new SmapiEvent().addTimestamp().addTransactionId(id).eventType("login").subject("491701234567")
				.region("DE").action("success").add("channel", "web");
	}

	@Test
	public void fullBufferIsSentAsOneBatch() {
		server.accepted.clear();
		SmapiService service = Smapi.getService("portal", "portal-1", "1.2.3");
		TimeZone zone = TimeZone.getDefault();
		// The default zone is switched to show that the timestamp does not depend on it, and
		// restored in the finally block.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			service.send(event("t1"));
			// The first event only fills the buffer, so nothing has reached the server yet.
			assertEquals(0, server.accepted.size());
			service.send(event("t2"));
		} finally {
			TimeZone.setDefault(zone);
		}

		assertEquals(2, server.accepted.size());
		String first = server.accepted.get(0);
		assertTrue(first, first.startsWith("x-vf-trace-source=portal x-vf-trace-component=portal-1 "
				+ "x-vf-trace-source-version=1.2.3 "));
		assertTrue(first, first.contains("\"x-vf-trace-transaction-id\":\"t1\""));
		assertTrue(first, first.contains("\"event-action\":\"success\""));
		assertTrue(first, first.contains("\"channel\":\"web\""));
		assertTrue(server.accepted.get(1).contains("\"x-vf-trace-transaction-id\":\"t2\""));
		// the timestamp's Z means UTC, whatever the JVM's zone
		Matcher time = Pattern.compile("\"x-vf-trace-timestamp\":\"([^\"]+)\"").matcher(first);
		assertTrue(first, time.find());
		// The parsed instant must lie within a minute of now, which only holds if the Z really
		// stands for UTC.
		assertTrue(first, Duration.between(Instant.parse(time.group(1)), Instant.now()).abs().getSeconds() < 60);
	}

	@Test
	public void eachServiceSendsWithItsOwnHeaders() {
		server.accepted.clear();
		SmapiService shop = Smapi.getService("shop", "shop-1", "1.0");
		SmapiService cart = Smapi.getService("cart", "cart-2", "2.0");
		shop.send(event("shop-a"));
		cart.send(event("cart-a"));
		shop.send(event("shop-b"));
		cart.send(event("cart-b"));

		assertEquals(4, server.accepted.size());
		for (String accepted : server.accepted) {
			// Each service keeps its own buffer, so a shop event must arrive with shop headers
			// even when the sends are interleaved.
			String source = accepted.contains("\"shop-") ? "shop" : "cart";
			assertTrue(accepted, accepted.startsWith("x-vf-trace-source=" + source + " "));
		}
	}

	@Test(expected = SmapiMissingHeaders.class)
	public void missingHeaderIsReported() {
		// Only one of the three trace headers is supplied.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-vf-trace-source", "portal");
		SmapiService service = Smapi.getService(headers);
		service.send(event("t3"));
		// The second send fills the buffer and triggers the post, which is where the missing
		// headers are reported.
		service.send(event("t4"));
	}

	/** Sends one batch to a server that answers every post with the status, and returns the error. */
	static SmapiException failedBatch(int status, AtomicInteger calls) throws Exception {
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			calls.incrementAndGet();
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		failing.start();
		// The current URL is saved so the finally block can point the shared configuration back at
		// the main test server.
		String url = CommonConfig.getProperty("smapi.server.url");
		CommonConfig.setProperty("smapi.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/events");
		try {
			SmapiService service = Smapi.getService("portal", "portal-1", "1.2.3");
			service.send(event("t5"));
			service.send(event("t6"));
			fail();
			return null;
		} catch (SmapiException e) {
			return e;
		} finally {
			failing.stop(0);
			CommonConfig.setProperty("smapi.server.url", url);
		}
	}

	@Test
	public void serverErrorIsRetriedUntilTheLimit() throws Exception {
		AtomicInteger calls = new AtomicInteger();
		assertEquals(SmapiErrorCode.MAXIMUM_RETRIES, failedBatch(500, calls).getCode());
		// Two calls match smapi.number.of.retries as set in setUp.
		assertEquals(2, calls.get());

		// a status that Jersey's enum does not list is still mapped, and not retried
		calls.set(0);
		SmapiException e = failedBatch(429, calls);
		assertEquals(SmapiErrorCode.INVALID_REQUEST, e.getCode());
		// A 4xx status maps to INVALID_REQUEST after a single call, so client errors are not
		// retried.
		assertEquals(1, calls.get());
	}
}
