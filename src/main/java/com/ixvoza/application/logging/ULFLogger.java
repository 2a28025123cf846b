/*
 * Serializes a ULFEntry's fields as one JSON object per log line, to up to two loggers chosen by
 * optional CommonConfig flags. The with-payload logger gets all fields in insertion order; the
 * without-payload logger gets a sorted copy without the payload field.
 */
package com.ixvoza.application.logging;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ixvoza.application.AppConstants;
import com.ixvoza.application.util.CommonConfig;

import java.util.Map;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ULFLogger {
	
	public static boolean isEnabledLogWithPayload() {
		return CommonConfig.isOptionalProperty(CommonConfig.KEY_ULF_LOGGER_WITH_PAYLOAD_ENABLE);
	}

	public static boolean isEnabledLogWithoutPayload() {
		return CommonConfig.isOptionalProperty(CommonConfig.KEY_ULF_LOGGER_WITHOUT_PAYLOAD_ENABLE);
	}
	
	public static boolean isEnabledLogWithPrettyPrinting() {
		return CommonConfig.isOptionalProperty(CommonConfig.KEY_ULF_LOGGER_WITH_PRETTY_PRINTING_ENABLE);
	}	
	
	/**
	 * Built once at class load, so the pretty-printing flag is read only then; HTML escaping is
	 * off, so characters such as < and & are written as is.
	 */
	private final static Gson gson = 
			isEnabledLogWithPrettyPrinting()?
			new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create()
			:new GsonBuilder().disableHtmlEscaping().create();

	private ULFLogger(){

	}


	public static void log(ULFEntry obj) {
		if (isEnabledLogWithPayload()) {
			Logger logger = LoggerFactory.getLogger(AppConstants.ULF_WITH_PAYLOAD_LOGGER_NAME);
			logger.info(gson.toJson(obj.getEntryElements()));			
		}


		if (isEnabledLogWithoutPayload()) {
			Map<String, String> loggerElements = 
				new TreeMap<String, String>();	// order elements in a natural order
			loggerElements.putAll(obj.getEntryElements());
			// Removing from the copy leaves the entry's own map untouched.
			loggerElements.remove(ULFKeys.PAYLOAD.toString());

			Logger logger = LoggerFactory.getLogger(AppConstants.ULF_WITHOUT_PAYLOAD_LOGGER_NAME);
			logger.info(gson.toJson(loggerElements));
		}
	}

	/**
	 * Returns the entry elements serialized as JSON, without logging them.
	 */
	public static String toString(ULFEntry obj) {
		return gson.toJson(obj.getEntryElements());
	}
}
