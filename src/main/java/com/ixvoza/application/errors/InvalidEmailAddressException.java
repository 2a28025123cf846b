/*
 * Wraps a non-null exception under INVALID_EMAIL_ADDRESS and takes over its message.
 */
package com.ixvoza.application.errors;

public class InvalidEmailAddressException extends ErrorCodeException{

	private static final long serialVersionUID = 1L;

	public InvalidEmailAddressException(Exception e) {
		super(AppErrorCode.INVALID_EMAIL_ADDRESS,e);
	}
	
}
