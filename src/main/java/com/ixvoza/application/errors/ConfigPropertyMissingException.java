/*
 * Unchecked error tagged CONFIG_PROPERTY_MISSING that has no cause, only the message given by the
 * caller.
 */
package com.ixvoza.application.errors;

public class ConfigPropertyMissingException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;
	
	public ConfigPropertyMissingException(String message) {
		super(AppErrorCode.CONFIG_PROPERTY_MISSING, message);
	}
}
