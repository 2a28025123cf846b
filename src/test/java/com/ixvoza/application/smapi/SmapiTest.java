package com.ixvoza.application.smapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixvoza.application.errors.SmapiMissingHeaders;
import com.ixvoza.application.util.CommonConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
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
		CommonConfig.setProperty("smapi.number.of.retries", "2");
		CommonConfig.setProperty("smapi.wait.time", "10");
		server = new SmapiServer(0);
		CommonConfig.setProperty("smapi.server.url", "http://127.0.0.1:" + server.getPort() + "/events");
	}

	@AfterClass
	public static void tearDown() {
		server.stop();
	}

	static SmapiEvent event(String id) {
		return new SmapiEvent().addTimestamp().addTransactionId(id).eventType("login").subject("491701234567")
				.region("DE").action("success").add("channel", "web");
	}

	@Test
	public void fullBufferIsSentAsOneBatch() {
		server.accepted.clear();
		SmapiService service = Smapi.getService("portal", "portal-1", "1.2.3");
		service.send(event("t1"));
		assertEquals(0, server.accepted.size());
		service.send(event("t2"));

		assertEquals(2, server.accepted.size());
		String first = server.accepted.get(0);
		assertTrue(first, first.startsWith("x-vf-trace-source=portal x-vf-trace-component=portal-1 "
				+ "x-vf-trace-source-version=1.2.3 "));
		assertTrue(first, first.contains("\"x-vf-trace-transaction-id\":\"t1\""));
		assertTrue(first, first.contains("\"event-action\":\"success\""));
		assertTrue(first, first.contains("\"channel\":\"web\""));
		assertTrue(server.accepted.get(1).contains("\"x-vf-trace-transaction-id\":\"t2\""));
	}

	@Test(expected = SmapiMissingHeaders.class)
	public void missingHeaderIsReported() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-vf-trace-source", "portal");
		SmapiService service = Smapi.getService(headers);
		service.send(event("t3"));
		service.send(event("t4"));
	}

	@Test
	public void serverErrorIsRetriedUntilTheLimit() throws Exception {
		final AtomicInteger calls = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			calls.incrementAndGet();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		String url = CommonConfig.getProperty("smapi.server.url");
		CommonConfig.setProperty("smapi.server.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/events");
		try {
			SmapiService service = Smapi.getService("portal", "portal-1", "1.2.3");
			service.send(event("t5"));
			service.send(event("t6"));
			fail();
		} catch (SmapiException e) {
			assertEquals(SmapiErrorCode.MAXIMUM_RETRIES, e.getCode());
			assertEquals(2, calls.get());
		} finally {
			failing.stop(0);
			CommonConfig.setProperty("smapi.server.url", url);
		}
	}
}
