/*
 * Carries only the EMPTY_OR_NULL_EMAIL_ADDRESS code, so getMessage() returns null and the readable
 * text comes from the code's description.
 */
package com.ixvoza.application.errors;

public class EmptyOrNullEmailAddressException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

    public EmptyOrNullEmailAddressException() {
        super( AppErrorCode.EMPTY_OR_NULL_EMAIL_ADDRESS );
    }

}
