/*
 * Checks how ServiceException turns into a JAX-RS Response for each media type. It also checks how
 * JaxbUnmarshaller reads a real Jersey client response, using a one-shot local HTTP server that
 * returns a fixed XML body. The get helper starts the server, fetches the body once, buffers it
 * and stops the server before returning.
 */
package com.ixvoza.application.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixvoza.application.util.JaxbUnmarshaller;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.junit.Test;

public class ServiceErrorsTest {

	@Test
	public void responseErrorByMediaType() {
		ServiceException e = new ServiceException("E404", "No such account", 404);

		// Plain text yields a string entity in the form "error code:<code> detail
		// message:<detail>".
		Response text = e.getResponseError(MediaType.TEXT_PLAIN);
		assertEquals(404, text.getStatus());
		assertEquals(MediaType.TEXT_PLAIN_TYPE, text.getMetadata().getFirst("Content-Type"));
		assertEquals("error code:E404 detail message:No such account", text.getEntity());

		// XML and JSON both yield an Error object as the entity rather than serialized text.
		for (String type : new String[] { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON }) {
			Error error = (Error) e.getResponseError(type).getEntity();
			assertEquals("E404", error.getCode());
			assertEquals("No such account", error.getDetail());
		}
		// A media type with no mapping yields null instead of a response.
		assertNull(e.getResponseError(MediaType.TEXT_HTML));

		// no status given: an internal server error
		assertEquals(500, new ServiceException(new IllegalStateException()).getResponseError(MediaType.TEXT_PLAIN).getStatus());
		assertEquals(500, new ServiceException("E1", "m", "ERROR", "shop", "a.B", "c").getResponseError(MediaType.APPLICATION_XML)
				.getStatus());
	}

	ClientResponse get(String body) throws Exception {
		// Port 0 lets the operating system pick a free port, which is read back through getAddress
		// to build the client URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/xml");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		try {
			ClientResponse response = Client.create().resource("http://127.0.0.1:" + server.getAddress().getPort() + "/")
					.get(ClientResponse.class);
			// The body is buffered into memory before the finally block stops the server, so the
			// caller can still read the entity afterwards.
			response.bufferEntity();
			return response;
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unmarshallerReadsJerseyResponse() throws Exception {
		Error error = JaxbUnmarshaller.getResponseOrThrowException(get("<error><code>E1</code><detail>bad</detail></error>"),
				Error.class);
		assertEquals("E1", error.getCode());
		assertEquals("bad", error.getDetail());

		try {
			// A body that is not XML must surface as an ErrorCodeException carrying
			// VFG_CANNOT_READ_RESPONSE, not as a raw parsing error.
			JaxbUnmarshaller.getResponseOrThrowException(get("not xml"), Error.class);
			fail();
		} catch (ErrorCodeException e) {
			assertEquals(AppErrorCode.VFG_CANNOT_READ_RESPONSE, e.getCode());
		}
	}
}
