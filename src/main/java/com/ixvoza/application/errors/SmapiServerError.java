/*
 * SmapiException preset to SmapiErrorCode.SERVER_ERROR, with the caller's message as its only
 * detail.
 */
package com.ixvoza.application.errors;

import com.ixvoza.application.smapi.SmapiErrorCode;
import com.ixvoza.application.smapi.SmapiException;

public class SmapiServerError extends SmapiException {

	public SmapiServerError(String message) {
		super(SmapiErrorCode.SERVER_ERROR,message);
	}
	
}
