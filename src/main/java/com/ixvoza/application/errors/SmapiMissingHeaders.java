/*
 * SmapiException preset to SmapiErrorCode.MISSING_HEADERS, where the caller supplies only the
 * message.
 */
package com.ixvoza.application.errors;

import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiException;

public class SmapiMissingHeaders extends SmapiException {

	public SmapiMissingHeaders(String message) {
		super(SmapiErrorCode.MISSING_HEADERS,message);
	}
	
}
