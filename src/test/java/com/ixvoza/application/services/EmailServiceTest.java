/*
 * Sends mail through EmailService to a GreenMail SMTP server that runs in-process on a free
 * loopback port and is started and stopped around every test. The server's received messages are
 * then checked for sender, recipient, subject and body, including non-ASCII text. Blank addresses,
 * blank bodies, malformed addresses and a port with no listener must each raise their own
 * exception.
 */
package com.ixvoza.application.services;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixvoza.application.errors.EmailServerConnectException;
import com.ixvoza.application.errors.EmptyOrNullEmailAddressException;
import com.ixvoza.application.errors.EmptyOrNullMessageBodyException;
import com.ixvoza.application.errors.InvalidEmailAddressException;

import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EmailServiceTest {

	GreenMail greenMail;
	EmailService service;

	@Before
	public void startServer() {
		// Port 0 lets the operating system choose a free port, so parallel runs do not collide.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		greenMail.start();
		// The service takes the port as a string, read back from the running SMTP server.
		service = new EmailService("127.0.0.1", String.valueOf(greenMail.getSmtp().getPort()), "noreply@example.com");
	}

	@After
	public void stopServer() {
		greenMail.stop();
	}

	@Test
	public void messageArrives() throws Exception {
		service.sendEmail("user@example.com", "Welcome", "Your account is ready.");

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("noreply@example.com", received[0].getFrom()[0].toString());
		assertEquals("user@example.com", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("Welcome", received[0].getSubject());
		assertEquals("Your account is ready.", GreenMailUtil.getBody(received[0]));
	}

	@Test
	public void umlautsArriveAsSent() throws Exception {
		service.sendEmail("user@example.com", "Grüße", "Drei Brötchen liegen bereit.");

		MimeMessage received = greenMail.getReceivedMessages()[0];
		assertEquals("Grüße", received.getSubject());
		// getContent returns the text itself for a plain-text message, so the umlauts must survive
		// the encoding round trip.
		assertEquals("Drei Brötchen liegen bereit.", received.getContent());
	}

	@Test(expected = EmptyOrNullEmailAddressException.class)
	public void blankAddressIsRejected() {
		// An address of only whitespace counts as blank, not as a malformed address.
		service.sendEmail(" ", "Welcome", "body");
	}

	@Test(expected = EmptyOrNullMessageBodyException.class)
	public void blankBodyIsRejected() {
		// A whitespace-only body counts as empty.
		service.sendEmail("user@example.com", "Welcome", " ");
	}

	@Test(expected = InvalidEmailAddressException.class)
	public void invalidAddressIsRejected() {
		service.sendEmail("user@@example", "Welcome", "body");
	}

	@Test(expected = EmailServerConnectException.class)
	public void noServerListening() throws Exception {
		// Binding port 0 and closing it again gives a port that nothing is likely to be listening
		// on.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		new EmailService("127.0.0.1", String.valueOf(port), "noreply@example.com").sendEmail("user@example.com", "s", "b");
	}
}
