/*
 * Contract for sending one email with a subject and body to one recipient.
 */
package com.ixvoza.application.services;

public interface IEmailService {

	void sendEmail(final String toAddress, 
			final String messageSubject, final String messageBody);
}
