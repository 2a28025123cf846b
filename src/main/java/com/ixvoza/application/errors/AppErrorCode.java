/*
 * Catalogue of application error codes, each pairing an ErrorType with fixed human-readable text,
 * and every constant here is of SERVICE type. The exception subclasses in this package each pass
 * one constant to ErrorCodeException, which keeps it so that handlers can read type(), name() and
 * getDescription() through IErrorCode.
 */
package com.ixvoza.application.errors;

public enum AppErrorCode implements IErrorCode {
	
	UNKNOWN_ERROR(ErrorType.SERVICE,"Unknown error"),
	CONFIG_INVALID_INTEGER(ErrorType.SERVICE,"The configuration property is not a valid integer"),
	CONFIG_PROPERTY_MISSING(ErrorType.SERVICE,"The configuration property is missing"),
	CONFIG_PROPERTY_INVALID_TYPE(ErrorType.SERVICE,"The configuration property is not a valid type"),
	CONFIG_PROPERTY_INVALID_VALUE(ErrorType.SERVICE,"The configuration property is not a valid value"),
	ENCRYPTION_ERROR(ErrorType.SERVICE,"Unable to encrypt data"),
	DECRYPTION_ERROR(ErrorType.SERVICE,"Unable to decrypt data"),
	KEYPAIR_GEN_ERROR(ErrorType.SERVICE,"Unable to generate the keypair"),
	INVALID_EMAIL_ADDRESS(ErrorType.SERVICE,"Email address is invalid"),
	EMAIL_SERVER_CONNECT_EXCEPTION(ErrorType.SERVICE,"Email server connection exception"),
	EMAIL_UNKNOWN_EXCEPTION(ErrorType.SERVICE,"Email unknown exception"),
	EMPTY_OR_NULL_EMAIL_ADDRESS(ErrorType.SERVICE,"Email address is null or empty"),
	EMPTY_OR_NULL_EMAIL_BODY(ErrorType.SERVICE,"Email body is null or empty"),
	VFG_CANNOT_READ_RESPONSE(ErrorType.SERVICE,"The application wasn't able to read the response from the service"),
	INVALID_MSISDN(ErrorType.SERVICE,"Msisdn is invalid");

	private ErrorType type;
	private String description;
	
	private AppErrorCode(ErrorType type, String description) {
		this.type = type;
		this.description = description;
	}
	
	/**
	 * Named type() rather than getType() to match IErrorCode; the name() that interface also needs
	 * comes from Enum itself.
	 */
	public ErrorType type() {
		return type;
	}
	
	public String getDescription() {
		return description;
	}
}
