/*
 * Sends a plain-text UTF-8 email over SMTP using a host, port and sender address fixed at
 * construction. sendEmail rejects a blank recipient or body, builds the message, opens a transport
 * for the recipient, sends it and closes the transport, then turns JavaMail failures into the
 * application's own exceptions.
 */
package com.ixvoza.application.services;

import com.ixvoza.application.errors.EmailServerConnectException;
import com.ixvoza.application.errors.EmailUnknownException;
import com.ixvoza.application.errors.EmptyOrNullEmailAddressException;
import com.ixvoza.application.errors.EmptyOrNullMessageBodyException;
import com.ixvoza.application.errors.InvalidEmailAddressException;

import java.net.ConnectException;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;

public class EmailService implements IEmailService {
	private final String mailServerHost;
	private final String mailServerPort;
	private final String mailFromAddress;
	
	public EmailService(final String mailServerHost, final String mailServerPort, final String mailFromAddress) {
		this.mailServerHost = mailServerHost;
		this.mailServerPort = mailServerPort;
		this.mailFromAddress = mailFromAddress;
	}
	
	@Override
	public void sendEmail(final String toAddress, 
			final String messageSubject, final String messageBody) {
		
		if (StringUtils.isBlank(toAddress)) {
			throw new EmptyOrNullEmailAddressException();
		}
		if (StringUtils.isBlank(messageBody)) {
			throw new EmptyOrNullMessageBodyException();
		}

		// These are the JVM-wide system properties, so the host and port settings stay set for the
		// whole process.
		Properties props = System.getProperties();
		props.put("mail.smtp.host", this.mailServerHost);
		props.put("mail.smtp.port", this.mailServerPort);
		
		Transport transport = null;
		final Session session = Session.getInstance(props, null);

	    InternetAddress destination = null;
		final Message message = new MimeMessage(session);
		try {
			destination = new InternetAddress(toAddress);
			// An invalid recipient, or an invalid configured sender in the next line, throws
			// AddressException and is reported as InvalidEmailAddressException.
			destination.validate();
			message.setFrom(new InternetAddress(this.mailFromAddress));
			message.setRecipient(Message.RecipientType.TO, destination);
		    message.setSubject(messageSubject);
		    message.setContent(messageBody, "text/plain; charset=UTF-8");
		    message.saveChanges();
		    // The transport protocol is chosen from the address type, which is SMTP for an
		    // internet address.
		    transport = session.getTransport(destination);
		    transport.connect();
		    try {
		    	transport.sendMessage(message, message.getAllRecipients());
		    } finally {
		    	// Closing in finally releases the connection even when sending fails.
		    	transport.close();
		    }
		} catch (AddressException e) {
			throw new InvalidEmailAddressException(e);
		} catch (MessagingException e) {
			// A ConnectException chained as the next exception means the server could not be
			// reached; any other messaging error becomes EmailUnknownException.
			if (e.getNextException() != null 
					&& e.getNextException() instanceof ConnectException) {
				throw new EmailServerConnectException(e);
			} else {
				throw new EmailUnknownException(e);
			}
			
		}
    }
}
