package com.ixvoza.application.smapi;

import com.ixvoza.application.errors.ErrorCodeException;
import com.ixvoza.application.errors.IErrorCode;

/**
 * Exception for SMAPI. The generic ones get UNKNOWN_ERROR, specific ones are covered in their classes
 * Exceptions can be raised for 3 reasons
 * - SMAPI trace body cannot be generated
 * - runtime error accessing service
 * - missign data needed to access the service
 *
 */
public class SmapiException extends ErrorCodeException {

    /**
     * Accepts any IErrorCode, while the message form takes only SmapiErrorCode.
     */
    public SmapiException(IErrorCode code, Throwable cause){
        super(code, cause);
    }

    public SmapiException(SmapiErrorCode code, String message) {
        super(code, message);
    }

    /**
     * The cause-only and message-only forms always use UNKNOWN_ERROR.
     */
    public SmapiException(Throwable cause){
        super(SmapiErrorCode.UNKNOWN_ERROR, cause);
    }

    public SmapiException(String message){
        super(SmapiErrorCode.UNKNOWN_ERROR, message);
    }





}
