/*
 * Carries only EMPTY_OR_NULL_EMAIL_BODY with no message or cause, so toString() ends with the word
 * null.
 */
package com.ixvoza.application.errors;

public class EmptyOrNullMessageBodyException extends ErrorCodeException {

	private static final long serialVersionUID = 1L;

    public EmptyOrNullMessageBodyException() {
        super( AppErrorCode.EMPTY_OR_NULL_EMAIL_BODY );
    }

}
