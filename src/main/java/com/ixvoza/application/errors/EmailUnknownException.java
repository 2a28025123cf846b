/*
 * Wraps a non-null exception under EMAIL_UNKNOWN_EXCEPTION and takes over its message.
 */
package com.ixvoza.application.errors;

public class EmailUnknownException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

	public EmailUnknownException(Exception e) {
		super(AppErrorCode.EMAIL_UNKNOWN_EXCEPTION,e);
	}
	
}
