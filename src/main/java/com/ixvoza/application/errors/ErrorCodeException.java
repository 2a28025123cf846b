/*
 * Unchecked base exception that attaches an IErrorCode to the usual message and cause; each
 * subclass fixes the code and picks one of these constructors.
 */
package com.ixvoza.application.errors;

public class ErrorCodeException extends RuntimeException {
	public final static long serialVersionUID = 1L;
	private IErrorCode code;

	public ErrorCodeException(IErrorCode code) {
		this.code = code;
	}
	
	public ErrorCodeException(IErrorCode code, String message) {
		super(message);
		this.code = code;
	}
	
	public ErrorCodeException(IErrorCode code, Throwable cause) {
		// cause.getMessage() is called at once, so a null cause throws NullPointerException here.
		super(cause.getMessage(),cause);
		this.code = code;
	}
	
	public ErrorCodeException(IErrorCode code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}
	
	public IErrorCode getCode() {
    return code;
  }
	
	@Override
  public String toString() {
	  // For an enum code, getCode() prints its constant name, giving for example
	  // "...DecryptionException: <DECRYPTION_ERROR> msg".
	  return getClass().getName() + ": <" + getCode() + "> " + getMessage();
  }
}
