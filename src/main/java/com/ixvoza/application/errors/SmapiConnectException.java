/*
 * Specialises SmapiException with SmapiErrorCode.SERVER_CONNECT_EXCEPTION and can be built either
 * from an underlying cause or from a message alone.
 */
package com.ixvoza.application.errors;

import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiException;

public class SmapiConnectException extends SmapiException {

	public SmapiConnectException(Throwable cause) {
		super(SmapiErrorCode.SERVER_CONNECT_EXCEPTION, cause);
	}

	public SmapiConnectException(String message) {
		super(SmapiErrorCode.SERVER_CONNECT_EXCEPTION, message);
	}

}
