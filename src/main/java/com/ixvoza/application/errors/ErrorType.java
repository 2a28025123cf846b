package com.ixvoza.application.errors;

/**
 * Enum representing the type of errors
 */
public enum ErrorType {
	/**
	 * Every AppErrorCode constant uses SERVICE.
	 */
	SERVICE,
	POLICY 
}
