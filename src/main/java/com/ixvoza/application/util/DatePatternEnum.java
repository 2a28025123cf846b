/*
 * Names the date format used for log entries; its single constant takes the pattern from
 * AppConstants.
 */
package com.ixvoza.application.util;

import com.ixvoza.application.AppConstants;

/**
 * Date patterns of the log entries.
 */
public enum DatePatternEnum {
	AELogger(AppConstants.LOG_FILE_DATE_FORMAT);

	private final String pattern;

	private DatePatternEnum(String pattern) {
		this.pattern = pattern;
	}

	public String getPattern() {
		return pattern;
	}
}
