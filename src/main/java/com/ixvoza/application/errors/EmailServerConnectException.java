/*
 * Wraps a non-null exception under EMAIL_SERVER_CONNECT_EXCEPTION and takes over its message.
 */
package com.ixvoza.application.errors;

public class EmailServerConnectException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

	public EmailServerConnectException(Exception e) {
		super(AppErrorCode.EMAIL_SERVER_CONNECT_EXCEPTION,e);
	}
	
}
