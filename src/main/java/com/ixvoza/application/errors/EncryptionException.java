/*
 * Wraps a non-null cause under ENCRYPTION_ERROR and reuses the cause's message as its own.
 */
package com.ixvoza.application.errors;

public class EncryptionException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

	public EncryptionException(Throwable cause) {
		super( AppErrorCode.ENCRYPTION_ERROR, cause);
	}
	
}
