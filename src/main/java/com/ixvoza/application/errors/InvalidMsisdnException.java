/*
 * Unchecked error tagged INVALID_MSISDN, built from a wrapped exception whose message it reuses,
 * from a plain message, or from both a message and a cause.
 */
package com.ixvoza.application.errors;

public class InvalidMsisdnException extends ErrorCodeException {
	private static final long serialVersionUID = 1L;

	public InvalidMsisdnException(Exception e) {
		super(AppErrorCode.INVALID_MSISDN,e);
	}
	
	public InvalidMsisdnException(String msg){
		super(AppErrorCode.INVALID_MSISDN,msg);
	}
	
	public InvalidMsisdnException(String msg, Throwable t){
		super(AppErrorCode.INVALID_MSISDN,msg,t);
	}
	
}
