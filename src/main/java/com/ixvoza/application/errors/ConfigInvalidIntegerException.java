/*
 * Unchecked error tagged CONFIG_INVALID_INTEGER, carrying a message from the caller together with
 * the underlying cause.
 */
package com.ixvoza.application.errors;

//Config Errors
public class ConfigInvalidIntegerException extends ErrorCodeException {
	private static final long serialVersionUID = 1L;

	public ConfigInvalidIntegerException(String message, Throwable cause) {
		super( AppErrorCode.CONFIG_INVALID_INTEGER, message, cause);
	}
	
}
