/*
 * Shared string constants: a date-time pattern whose time part uses hyphens rather than colons,
 * and five logger names under one common prefix.
 */
package com.ixvoza.application;

public class AppConstants {
	
	public static String LOG_FILE_DATE_FORMAT = "yyyy-MM-dd HH-mm-ss";
	public static String ERROR_LOGGER_NAME = "com.ixvoza.error";
	public static String AE_LOGGER_NAME = "com.ixvoza.ae";
	public static String METRICS_LOGGER_NAME = "com.ixvoza.metrics";
	public static String ULF_WITH_PAYLOAD_LOGGER_NAME = "com.ixvoza.ulf.with.payload";
	public static String ULF_WITHOUT_PAYLOAD_LOGGER_NAME = "com.ixvoza.ulf.without.payload";
}
