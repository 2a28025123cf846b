/*
 * Exercises the logging helpers end to end by attaching LogCapture appenders to the named loggers
 * and matching the captured lines. Feature switches such as aelog.enable, metrics.enable and the
 * ULF logger flags are set through CommonConfig.setProperty. Those overrides are cleared after
 * every test, so no test depends on the order in which tests run. It also covers the ULF entry
 * builder, the response wrapper that copies the payload, and the thread-local store of ULF values.
 */
package com.ixvoza.application.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixvoza.application.AppConstants;
import com.ixvoza.application.LogCapture;
import com.ixvoza.application.errors.AppErrorCode;
import com.ixvoza.application.errors.ErrorCodeException;
import com.ixvoza.application.errors.ServiceException;
import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.application.util.ULFThreadLocal;
import com.ixvoza.application.util.ULFUtils;

import java.io.PrintWriter;
import java.util.Map;

import org.apache.axis2.client.Stub;
import org.apache.wicket.protocol.http.MockHttpServletResponse;
import org.junit.After;
import org.junit.Test;

public class LoggingTest {

	/**
	 * Matches a timestamp of the form yyyy-MM-dd HH-mm-ss, with dashes and not colons in the time
	 * part, because colons separate the fields of the AE lines.
	 */
	static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d";

	@After
	public void cleanUp() {
		CommonConfig.getPropertiesList().clear();
	}

	@Test
	public void aeLoggerWritesTheExceptionsFields() {
		LogCapture ae = new LogCapture(AELogger.class.getName());
		AELogger.error(new ServiceException("E42", "Backend down", null, "shop", "com.example.Checkout", "pay"));
		AELogger.warning(new ServiceException("E43", "Slow", 0));
		// The appender is detached before asserting so that nothing logged later can shift the
		// line indexes.
		ae.close();
		assertTrue(ae.lines.get(0), ae.lines.get(0).matches(TIME + ":E42:error:shop:com.example.Checkout:pay:Backend down"));
		// The three-argument exception carries no application, class or method, so those fields
		// stay empty, giving four colons in a row.
		assertTrue(ae.lines.get(1), ae.lines.get(1).matches(TIME + ":E43:warn::::Slow"));
	}

	@Test
	public void logExceptionUsesTheCodeOfAWrappedErrorCodeException() {
		CommonConfig.setProperty("aelog.enable", "true");
		LogCapture errors = new LogCapture(AppConstants.ERROR_LOGGER_NAME);
		LogCapture ae = new LogCapture(AppConstants.AE_LOGGER_NAME);
		// The code and message come from the ErrorCodeException wrapped as the cause, not from the
		// outer RuntimeException.
		AeLogUtil.logException(new RuntimeException(new ErrorCodeException(AppErrorCode.KEYPAIR_GEN_ERROR, "no RSA")), "shop");
		CommonConfig.setProperty("aelog.enable", "false");
		// With aelog disabled, this exception still reaches the error logger but not the AE
		// logger, which is why only one AE line is expected.
		AeLogUtil.logException(new IllegalStateException("plain"), "shop");
		errors.close();
		ae.close();

		assertEquals("KEYPAIR_GEN_ERROR :: Unable to generate the keypair", errors.lines.get(0));
		assertEquals("UNKNOWN_ERROR :: Unknown error - plain", errors.lines.get(1));
		assertEquals(1, ae.lines.size());
		// The class and method recorded in the AE line are those of the test method that called
		// logException.
		assertTrue(ae.lines.get(0), ae.lines.get(0).matches(TIME + ":KEYPAIR_GEN_ERROR:ERROR:shop:"
				+ LoggingTest.class.getName() + ":logExceptionUsesTheCodeOfAWrappedErrorCodeException:Unable to generate the keypair"));
	}

	/**
	 * Minimal Axis2 stub whose public ping method lets the metrics proxy time a call without any
	 * network access.
	 */
	public static class PingStub extends Stub {
		public PingStub(String location) {
		}

		public String ping() {
			return "pong";
		}
	}

	@Test
	public void metricsStubTimesPublicCalls() {
		LogCapture metrics = new LogCapture(AppConstants.METRICS_LOGGER_NAME);
		CommonConfig.setProperty("metrics.enable", "false");
		PingStub plain = MetricsUtil.newMetricsAxisStub(PingStub.class, "http://127.0.0.1/ping", "shop");
		// With metrics off, the factory returns an instance of the exact stub class and no timing
		// wrapper.
		assertEquals(PingStub.class, plain.getClass());

		CommonConfig.setProperty("metrics.enable", "true");
		PingStub timed = MetricsUtil.newMetricsAxisStub(PingStub.class, "http://127.0.0.1/ping", "shop");
		assertEquals("pong", timed.ping());
		metrics.close();

		// With metrics on, a generated subclass wraps the stub, yet ping still returns the real
		// result and logs one metrics line.
		assertNotEquals(PingStub.class, timed.getClass());
		assertEquals(1, metrics.lines.size());
		// The $ in the nested class name is escaped because it is a regex anchor; the line carries
		// the component, class, method, start, end and a numeric duration.
		assertTrue(metrics.lines.get(0), metrics.lines.get(0).matches("shop:" + PingStub.class.getName().replace("$", "\\$")
				+ ":ping:" + TIME + ":" + TIME + ":\\d+"));
	}

	@Test
	public void builderFillsDefaultsAndDropsBlankValues() {
		// A blank email and a null msisdn are both left out of the map, while the timestamp and
		// transaction id are filled in by default.
		Map<String, String> entry = new ULFEntry.Builder().component("shop").email(" ").msisdn(null).build().getEntryElements();
		assertEquals("shop", entry.get("component"));
		assertFalse(entry.containsKey("email"));
		assertFalse(entry.containsKey("msisdn"));
		assertTrue(entry.get("timestamp"), entry.get("timestamp").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d,\\d{3}[+-]\\d{4}"));
		// 36 characters is the length of a UUID in its usual hyphenated text form.
		assertEquals(36, entry.get("transaction-id").length());
	}

	@Test
	public void ulfLoggerWritesWithAndWithoutPayload() {
		CommonConfig.setProperty("ulf.logger.with.payload.enable", "true");
		CommonConfig.setProperty("ulf.logger.without.payload.enable", "true");
		LogCapture withPayload = new LogCapture(AppConstants.ULF_WITH_PAYLOAD_LOGGER_NAME);
		LogCapture withoutPayload = new LogCapture(AppConstants.ULF_WITHOUT_PAYLOAD_LOGGER_NAME);
		ULFLogger.log(new ULFEntry.Builder().transactionId("tx1").timestamp("now").status("ok").payload("{}").build());
		withPayload.close();
		withoutPayload.close();

		// Line separators around the payload appear escaped as \n or \r\n in the JSON text, so the
		// expected value is built from the platform separator.
		String newLine = System.getProperty("line.separator").replace("\n", "\\n").replace("\r", "\\r");
		assertEquals("{\"transaction-id\":\"tx1\",\"timestamp\":\"now\",\"status\":\"ok\",\"payload\":\"" + newLine + "{}" + newLine
				+ "\"}", withPayload.lines.get(0));
		// The line without payload omits the payload and lists its keys in a different order from
		// the line with payload.
		assertEquals("{\"status\":\"ok\",\"timestamp\":\"now\",\"transaction-id\":\"tx1\"}", withoutPayload.lines.get(0));

		// the wrapped response keeps a copy of the payload, also of a part of a string
		MockHttpServletResponse sent = new MockHttpServletResponse(null);
		ULFUtils.WrappedResponse response = new ULFUtils.WrappedResponse(sent);
		PrintWriter writer = response.getWriter();
		// Writes eight characters starting at offset 2, skipping "xx"; both the sent document and
		// the kept copy must hold exactly that slice.
		writer.write("xx{\"id\":7}", 2, 8);
		writer.flush();
		assertEquals("{\"id\":7}", sent.getDocument());
		assertEquals("{\"id\":7}", response.getPayload());
	}

	@Test
	public void threadLocalValuesAreCleaned() {
		ULFThreadLocal.setValue(ULFKeys.MSISDN, "491701234567");
		// A lookup by the plain string "MSISDN" finds the value stored under ULFKeys.MSISDN.
		assertEquals("491701234567", ULFThreadLocal.getValue("MSISDN"));
		ULFThreadLocal.clean();
		// After clean, a missing value reads as an empty string, not as null.
		assertEquals("", ULFThreadLocal.getValue(ULFKeys.MSISDN));
	}
}
