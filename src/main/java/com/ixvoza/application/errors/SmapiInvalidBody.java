/*
 * SmapiException preset to SmapiErrorCode.MISSING_FIELDS, carrying only the caller's message.
 */
package com.ixvoza.application.errors;

import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiException;

public class SmapiInvalidBody extends SmapiException {

	public SmapiInvalidBody(String message) {
		super(SmapiErrorCode.MISSING_FIELDS,message);
	}
}
