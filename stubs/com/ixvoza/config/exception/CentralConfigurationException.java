/*
 * Stand-in for the central configuration service's exception, which no package registry serves.
 */
package com.ixvoza.config.exception;

public class CentralConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	public CentralConfigurationException(String message, Throwable cause) {
		super(message, cause);
	}
}
