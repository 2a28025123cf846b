/*
 * Wraps a non-null cause under DECRYPTION_ERROR and reuses the cause's message as its own.
 */
package com.ixvoza.application.errors;

public class DecryptionException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

	public DecryptionException(Throwable cause) {
		super( AppErrorCode.DECRYPTION_ERROR, cause);
	}
	
}
