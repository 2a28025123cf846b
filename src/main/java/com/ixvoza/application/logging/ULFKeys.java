/*
 * Names the fields that the ULFEntry.Builder setters fill; toString returns the key text that
 * becomes the field name in the JSON written by ULFLogger.
 */
package com.ixvoza.application.logging;

public enum ULFKeys  {

	TRANSACTION_ID("transaction-id"), 
	EXTERNAL_TRACE_ID("external-trace-id"),
	EXTERNAL_REFERENCE_ID("external-reference-id"),
	USECASE_ID("usecase-id"), 
	MSISDN("msisdn"), 
	ACR("acr"), 
	IMEI("imei"), 
	IMSI("imsi"), 
	ICCID("iccid"), 
	EMAIL("email"),

	TIMESTAMP("timestamp"),
	COMPONENT("component"),
	DESTINATION("destination"),
	PAYLOAD("payload"),
	SERVICE("service"),
	COUNTRY_CODE("country-code"),
	STATUS("status"),
	ERROR_CODE("error-code"),
	ERROR("error"),

	CALLER_ID("caller-id"),
	INBOUND_REQUEST_IP("inbound-request-ip"),
	INBOUND_REQUEST_PORT("inbound-request-port"),
	INBOUND_REQUEST_URI("inbound-request-uri"),
	OUTBOUND_URL("outbound-url"),
	SERVER_NAME("server-name"),
	MESSAGE_SIZE("message-size"),
	LOGPOINT("logpoint"),
	JMS_DESTINATION("jms-destination"),
	
	REDIRECT_URL("redirect-url"),
	SSO_TOKEN("sso-token"),
	CHANNEL("channel"),
	HTTP_METHOD("http-method"),
	QUERY_STRING("query-string"),
	PAGE("page"),
	PARTNER("partner"),
	ERIF_STATUS("erif-status"),
	SERVICE_ID("service-id"),
	PACKAGE_ID("package-id"),
	/**
	 * This key is in camel case, unlike the hyphenated others, so JSON readers see responseTime.
	 */
	RESPONSE_TIME("responseTime"),
	SERVICE_TYPE("service-type");	

	
	private final String key;

	private ULFKeys(String key) {
		this.key = key;
	}

	/**
	 * Builder setters and ULFLogger use this toString for map keys, so changing a key text renames
	 * that field in every log line.
	 */
	@Override
	public String toString() {
		return this.key;
	}

}
