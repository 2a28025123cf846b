/*
 * Lists the error codes for failures when talking to the SMAPI server, each pairing an ErrorType
 * with a readable description that callers read through type() and getDescription().
 */
package com.ixvoza.application.smapi;

import com.ixvoza.application.errors.ErrorType;
import com.ixvoza.application.errors.IErrorCode;

/**
 *
 * Enum of error codes hit in SmapiConnector
 *
 */
public enum SmapiErrorCode implements IErrorCode {

    /**
     * Every constant uses ErrorType.SERVICE, so the codes differ only by name and description.
     */
    UNKNOWN_ERROR(ErrorType.SERVICE, "Unknown error"),
    SERVER_CONNECT_EXCEPTION(ErrorType.SERVICE,"couldn't connect to smapi server"),
    MISSING_FIELDS(ErrorType.SERVICE,"Request body has to contain certain mandatory fields"),
    MISSING_HEADERS(ErrorType.SERVICE,"Request must include contain certain mandatory headers"),
    INVALID_REQUEST(ErrorType.SERVICE,"The request to the SMAPI server was invalid"),
    SERVER_ERROR(ErrorType.SERVICE,"There was an error in the smapi server"),
    MAXIMUM_RETRIES(ErrorType.SERVICE, "We reached the maximum number of retries talking to the SMAPI server");

    /**
     * Set once by the constructor and never reassigned afterwards.
     */
    private ErrorType type;
    private String description;


    SmapiErrorCode(ErrorType type, String description){
        this.type = type;
        this.description = description;
    }

    @Override
    public ErrorType type() {
        return type;
    }
    @Override
    public String getDescription(){
        return description;
    }

}
