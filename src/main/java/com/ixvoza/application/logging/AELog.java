/*
 * Gives four log levels the lower-case severity word that AELogger writes into each entry.
 */
package com.ixvoza.application.logging;

public enum AELog {
	
	FATAL ("fatal"),
	ERROR ("error"),
	WARN ("warn"),
	DEBUG ("debug");
	
	private final String severity;
	  
	AELog (String severity) {
		this.severity = severity;
	}
	public String getSeverity() {
		return severity;
	}
}
