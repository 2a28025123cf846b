/*
 * Holds one log entry as an ordered map from key text to string value, filled through a fluent
 * Builder. Every named setter routes through setValue, which drops blank values, so a blank
 * argument leaves any earlier value in place. build adds a timestamp and a random UUID transaction
 * id when none was set, then hands the builder's own map to the new entry without copying it. The
 * Logpoint enum supplies the text values for the logpoint field.
 */
package com.ixvoza.application.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

public class ULFEntry {

	/**
	 * Shared with the Builder that built it, so later setter calls on that builder, or a second
	 * build, change this entry's map too.
	 */
	private Map<String, String> entryElements;

	private ULFEntry(Builder builder) {
		entryElements = builder.entryElements;
	}

	/**
	 * Returns the live map, which ULFLogger serializes in its insertion order.
	 */
	public Map<String, String> getEntryElements() {
		return entryElements;
	}
	
	public static class Builder {

		/**
		 * One SimpleDateFormat per thread, because the class is not thread-safe and this static
		 * field is shared by all builders.
		 */
		private final static ThreadLocal<SimpleDateFormat> formatter = new ThreadLocal<SimpleDateFormat>() {
			// Seconds and milliseconds are separated by a comma, and the zone is written as a
			// numeric offset such as +0100.
			private final static String ISO_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss','SSSZ";

			@Override
			protected SimpleDateFormat initialValue() {
				return new SimpleDateFormat(ISO_DATE_FORMAT);
			}
		};

		/**
		 * LinkedHashMap keeps fields in the order they were first set; replacing a value keeps its
		 * original position.
		 */
		private Map<String, String> entryElements = new LinkedHashMap<String, String>();

		/**
		 * Build a ULF entry which add additional elements.
		 * i.e. TRANSACTION_ID and/or TIMESTAMP which have not been assigned by
		 * setter methods.
		 */
		public ULFEntry build() {

			// Checked before setting, so a timestamp given through either timestamp setter wins
			// over the build time.
			if (!entryElements.containsKey(ULFKeys.TIMESTAMP.toString())) {
				setValue(ULFKeys.TIMESTAMP.toString(), formatter.get().format(
						new Date()));
			}

			// A blank transactionId was never stored, so it too gets a fresh random UUID here.
			if (!entryElements.containsKey(ULFKeys.TRANSACTION_ID.toString())) {
				setValue(ULFKeys.TRANSACTION_ID.toString(), UUID.randomUUID()
						.toString());
			}

			return new ULFEntry(this);
		}

		public Builder transactionId(String value) {
			return setValue(ULFKeys.TRANSACTION_ID.toString(), value);
		}

		public Builder externalTraceId(String value) {
			return setValue(ULFKeys.EXTERNAL_TRACE_ID.toString(), value);
		}

		public Builder externalReferenceId(String value) {
			return setValue(ULFKeys.EXTERNAL_REFERENCE_ID.toString(), value);
		}

		public Builder usecaseId(String value) {
			return setValue(ULFKeys.USECASE_ID.toString(), value);
		}

		public Builder msisdn(String value) {
			return setValue(ULFKeys.MSISDN.toString(), value);
		}

		public Builder acr(String value) {
			return setValue(ULFKeys.ACR.toString(), value);
		}

		public Builder imei(String value) {
			return setValue(ULFKeys.IMEI.toString(), value);
		}

		public Builder imsi(String value) {
			return setValue(ULFKeys.IMSI.toString(), value);
		}

		public Builder iccid(String value) {
			return setValue(ULFKeys.ICCID.toString(), value);
		}

		public Builder email(String value) {
			return setValue(ULFKeys.EMAIL.toString(), value);
		}

		public Builder timestamp(String value) {
			return setValue(ULFKeys.TIMESTAMP.toString(), value);
		}

		/**
		 * Formats with the same per-thread pattern that build uses for its default timestamp.
		 */
		public Builder timestamp(Date date) {
			return setValue(ULFKeys.TIMESTAMP.toString(), formatter.get()
					.format(date));
		}

		public Builder component(String value) {
			return setValue(ULFKeys.COMPONENT.toString(), value);
		}

		public Builder destination(String value) {
			return setValue(ULFKeys.DESTINATION.toString(), value);
		}

		public Builder payload(String value) {

			// Wrapping in the line separator makes the payload start on its own line; a blank
			// value stays blank after wrapping and is still dropped.
			return setValue(ULFKeys.PAYLOAD.toString(),
					System.getProperty("line.separator") + value
							+ System.getProperty("line.separator"));
		}

		public Builder service(String value) {
			return setValue(ULFKeys.SERVICE.toString(), value);
		}

		public Builder countryCode(String value) {
			return setValue(ULFKeys.COUNTRY_CODE.toString(), value);
		}

		public Builder status(String value) {
			return setValue(ULFKeys.STATUS.toString(), value);
		}

		public Builder errorCode(String value) {
			return setValue(ULFKeys.ERROR_CODE.toString(), value);
		}

		public Builder error(String value) {
			return setValue(ULFKeys.ERROR.toString(), value);
		}

		public Builder callerId(String value) {
			return setValue(ULFKeys.CALLER_ID.toString(), value);
		}

		public Builder inboundRequestIp(String value) {
			return setValue(ULFKeys.INBOUND_REQUEST_IP.toString(), value);
		}

		public Builder inboundRequestPort(String value) {
			return setValue(ULFKeys.INBOUND_REQUEST_PORT.toString(), value);
		}

		public Builder inboundRequestUri(String value) {
			return setValue(ULFKeys.INBOUND_REQUEST_URI.toString(), value);
		}

		public Builder outboundUrl(String value) {
			return setValue(ULFKeys.OUTBOUND_URL.toString(), value);
		}

		public Builder serverName(String value) {
			return setValue(ULFKeys.SERVER_NAME.toString(), value);
		}

		public Builder messageSize(String value) {
			return setValue(ULFKeys.MESSAGE_SIZE.toString(), value);
		}

		public Builder logpoint(String value) {
			return setValue(ULFKeys.LOGPOINT.toString(), value);
		}

		public Builder jmsDestination(String value) {
			return setValue(ULFKeys.JMS_DESTINATION.toString(), value);
		}
		
		/**
		 * Writes the same country-code key as countryCode, so whichever of the two is called last
		 * sets the value.
		 */
		public Builder opco(String value) {
			return setValue(ULFKeys.COUNTRY_CODE.toString(), value);
		}
		
		public Builder redirectUrl(String value) {
			return setValue(ULFKeys.REDIRECT_URL.toString(), value);
		}
		
		public Builder ssoToken(String value) {
			return setValue(ULFKeys.SSO_TOKEN.toString(), value);
		}		

		public Builder channel(String value) {
			return setValue(ULFKeys.CHANNEL.toString(), value);
		}		

		public Builder httpMethod(String value) {
			return setValue(ULFKeys.HTTP_METHOD.toString(), value);
		}
		
		public Builder queryString(String value) {
			return setValue(ULFKeys.QUERY_STRING.toString(), value);
		}
		
		public Builder page(String value) {
			return setValue(ULFKeys.PAGE.toString(), value);
		}
		
		public Builder partner(String value) {
			return setValue(ULFKeys.PARTNER.toString(), value);
		}		
		
		public Builder serviceId(String value) {
			return setValue(ULFKeys.SERVICE_ID.toString(), value);
		}		
		
		public Builder packageId(String value) {
			return setValue(ULFKeys.PACKAGE_ID.toString(), value);
		}		
		
		public Builder responseTime(String value) {
			return setValue(ULFKeys.RESPONSE_TIME.toString(), value);
		}		
		
		public Builder serviceType(String value) {
			return setValue(ULFKeys.SERVICE_TYPE.toString(), value);
		}		
		
		public Builder erifStatus(String value) {
			return setValue(ULFKeys.ERIF_STATUS.toString(), value);
		}		
		
		/** Set the value in the entry map for the given key.
		 * 
		 * @param name	the key of the entry element
		 * @param value	a non-blank value. Nothing is set when the value is null, empty or blank.
		 */
		public Builder setValue(String name, String value) {
			// isNotBlank rejects null, empty and whitespace-only text, so a blank can never clear
			// a value set earlier.
			if (StringUtils.isNotBlank(value)) {
				entryElements.put(name, value);
			}
			return this;
		}

	}

	/**
	 * Text values for the logpoint field; toString yields the lower-case hyphenated name, e.g.
	 * REQUEST_IN gives request-in, ready to pass to Builder.logpoint.
	 */
	public enum Logpoint  {
		REQUEST_IN("request-in"),
		REQUEST_OUT("request-out"),
		RESPONSE_IN("response-in"),
		RESPONSE_OUT("response-out"),
		ERROR("error");
		
		private final String logpoint;

		private Logpoint (String logpoint) {
			this.logpoint = logpoint;
		}
		
		@Override
		public String toString() {
			return this.logpoint;
		}
	}
}
