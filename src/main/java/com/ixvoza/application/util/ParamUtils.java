/*
 * Reads request parameters from Wicket PageParameters and from servlet query strings. Blank values
 * count as absent, and a failed exact-name lookup falls back to a case-insensitive name match,
 * then to a default. The combined lookups resolve the page parameter first and pass it on as the
 * default for the query lookup. So a non-blank query parameter beats the page parameter, which
 * beats the given default. Overloads that take a Wicket Request cast it to WebRequest to reach the
 * servlet request. The file also URL-encodes a name/value pair and appends it to a URL through
 * UrlUtils.
 */
package com.ixvoza.application.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.PageParameters;
import org.apache.wicket.Request;
import org.apache.wicket.protocol.http.WebRequest;

public class ParamUtils {
	
	public static final String UTF_8 = "UTF-8";
	
	public static String getOptionalPageParamOrDefault(PageParameters pageParameters, String paramName, String defaultValue) {
		if (pageParameters == null) {
			return defaultValue;
		}
		
		String value = pageParameters.getString(paramName);
		// A blank value under the exact name falls through to the case-insensitive scan.
		if (!StringUtils.isBlank(value)) {
			return value;
		}
		
		//try case-insensitive lookup
		for (String name: pageParameters.keySet()) {
			if  (StringUtils.equalsIgnoreCase(name, paramName)) {
				// Returns the first key in iteration order that matches ignoring case, even if its
				// value is blank. The exact name matches too, so a blank exact value can come back
				// here.
				return pageParameters.getString(name);			}
		}
		
		return defaultValue;
	}


	public static String getOptionalPageParam(PageParameters pageParameters, String paramName) {
		return getOptionalPageParamOrDefault(pageParameters, paramName, "");
	}
	
	public static String appendQueryParam(String url, String name, String value) {
		String queryString =  encodeQueryParam(name) + "=" + encodeQueryParam(value);
		return UrlUtils.appendQueryString(url, queryString);
	}
	
	public static String encodeQueryParam(String rawPathComponent) {
		try {
			// Uses form encoding, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(rawPathComponent, UTF_8);
		} catch (UnsupportedEncodingException e) {
			// UTF 8 always supported...
			return rawPathComponent;
		}
	}

	public static String getOptionalQueryParam(Request req, String paramName) {
		return getOptionalQueryParamOrDefault(req, paramName, "");
	}

	public static String getOptionalQueryOrPageParamOrDefault(Request req, PageParameters pageParameters, String paramName, String defaultValue) {
		// Example: query "Lang=fr", page "lang=en", default "x". The page lookup gives "en" and
		// the query lookup finds "fr", so the result is "fr". With no query parameter the result
		// is "en".
		return getOptionalQueryParamOrDefault(req, paramName, getOptionalPageParamOrDefault(pageParameters, paramName, defaultValue));
	}
	
	public static String getOptionalQueryOrPageParamOrDefault(HttpServletRequest req, PageParameters pageParameters, String paramName, String defaultValue) {
		return getOptionalQueryParamOrDefault(req, paramName, getOptionalPageParamOrDefault(pageParameters, paramName, defaultValue));
	}

	public static String getOptionalQueryOrPageParam(Request req, PageParameters pageParameters, String paramName) {
		return getOptionalQueryOrPageParam(((WebRequest)req).getHttpServletRequest(), pageParameters, paramName);
	}

	public static String getOptionalQueryOrPageParam(HttpServletRequest req, PageParameters pageParameters, String paramName) {
		return getOptionalQueryOrPageParamOrDefault(req, pageParameters, paramName, "");
	}

	public static String getOptionalQueryParamOrDefault(Request req, String paramName, String defaultValue) {
		// Throws ClassCastException if the request is not a WebRequest.
		return getOptionalQueryParamOrDefault(((WebRequest)req).getHttpServletRequest(), paramName, defaultValue);
	}
	
	public static String getOptionalQueryParamOrDefault(HttpServletRequest req, String paramName, String defaultValue) {
		if (req == null) {
			return defaultValue;
		}
		
		String value = getParameterCaseInsensitive(req, paramName);
		// A blank or missing query value is replaced by the default, which may itself come from
		// the page parameters.
		if (StringUtils.isBlank(value)) {
			value = defaultValue;
		}
		
		return value;
	}

	public static String getOptionalQueryParam(HttpServletRequest req, String paramName) {
		return getOptionalQueryParamOrDefault(req, paramName, "");
	}
	
	public static String getParameterCaseInsensitive(HttpServletRequest req, String paramName) {
		// For a parameter with several values, getParameter returns only the first one.
		String value = req.getParameter(paramName);
		if (!StringUtils.isBlank(value)) {
			return value;
		}
		
		@SuppressWarnings("rawtypes")
		Map parameters = req.getParameterMap();
		for (@SuppressWarnings("unchecked") Iterator<String> it = parameters.keySet().iterator(); it.hasNext();) {
			String name = it.next();

			if  (StringUtils.equalsIgnoreCase(name, paramName)) {
				return req.getParameter(name);
			}
		}
		
		// Reached only when no parameter name matches paramName, ignoring case.
		return null;
	}
}
