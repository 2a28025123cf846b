/*
 * Holds a set of static filters that processList applies to a map of CCProperty entries, removing
 * some entries and rewriting the values of others in place. Callers register filters through the
 * add and set methods first. processList then visits each entry once, running the removal checks
 * before any rewrite, and clears every filter when it finishes. The filters therefore hold for one
 * call only. All filter state lives in static fields that every caller shares.
 */
package com.ixvoza.application.util.centralconfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CCFilter {

	/**
	 * Name prefixes; an entry whose name starts with any of them is removed.
	 */
	private static List<String> ignoreProperties = new ArrayList<String>();
	/**
	 * Keyed by a prefix of the property value, not of its name; the mapped string replaces that
	 * prefix.
	 */
	private static Map<String, String> rewritePropertiesStartingWith = new HashMap<String, String>();
	private static Map<String, String> rewriteProperties = new HashMap<String, String>();
	/**
	 * Maps a name prefix to the suffix that is placed after the protocol and host of the matching
	 * value.
	 */
	private static Map<String, String> addPortProperties = new HashMap<String, String>();
	/**
	 * When true, entries flagged as startup are removed before any other filter runs.
	 */
	private static boolean ignoreStartupProperties = false;

	/**
	 * Swaps a leading prefix: value abcdef with start abc and replacement X gives Xdef. A value
	 * without the prefix comes back unchanged.
	 */
	private static String replaceStart(final String value, final String start, final String replacement) {
		if (StringUtils.startsWith(value, start)) {
			return replacement + StringUtils.removeStart(value, start);
		}
		return value;
	}

	// Filters management

	public static void addIgnorePropertyStartsWith(final String property) {
		ignoreProperties.add(property);
	}

	/**
	 * Restores the empty state, in which processList changes nothing; processList calls this at
	 * its end.
	 */
	public static void clearFilters() {
		ignoreProperties.clear();
		rewritePropertiesStartingWith.clear();
		rewriteProperties.clear();
		addPortProperties.clear();
		ignoreStartupProperties = false;
	}

	public static void setIgnoreStartupProperties(final boolean ignoreStartupProperties) {
		CCFilter.ignoreStartupProperties = ignoreStartupProperties;
	}

	public static void addRewriteProperty(final String propertyName, final String newValue) {
		rewriteProperties.put(propertyName, newValue);
	}

	public static void addRewritePropertyStartsWith(final String startOfProperty, final String newValue) {
		rewritePropertiesStartingWith.put(startOfProperty, newValue);
	}

	public static void addPortContextRewriting(final String property, final String suffix) {
		addPortProperties.put(property, suffix);
	}

	// OPERATIONS DURING PROCESSING /////////////////////////////////////

	public static void processList(final Map<String, CCProperty> propertiesMap) {
		// An explicit iterator lets matching entries be removed during the walk without a
		// ConcurrentModificationException.
		final Iterator<Map.Entry<String, CCProperty>> iter = propertiesMap.entrySet().iterator();

		main: while (iter.hasNext()) {
			final Map.Entry<String, CCProperty> entry = iter.next();
			final String name = entry.getKey();
			final CCProperty property = entry.getValue();

			final String spaces = CCUtils.getSpaces(name, propertiesMap.keySet());

			// Ignore startup properties
			if (ignoreStartupProperties && property.isStartup()) {
				System.out.println("Ignored startup property: " + name + spaces + " : " + property.getValue());
				iter.remove();
				continue main;
			}

			// Ignore properties
			for (final String ignore : ignoreProperties) {
				if (StringUtils.startsWith(name, ignore)) {
					System.out.println("Ignored property: " + name + spaces + " : " + property.getValue());
					// Removal ends the work on this entry; the labeled continue skips all the
					// rewrite steps for it.
					iter.remove();
					continue main;
				}
			}

			// Add port and context if needed, i.e. '/application/util/onlinepay', '/application/billing/invoicerequest/InvoiceRequest'

			for (final String addPort : addPortProperties.keySet()) {
				if (StringUtils.startsWith(name, addPort)) {
					// The value keeps only its protocol, "://" and host, followed by the
					// configured suffix, so any port, path or query in it is replaced. A trailing
					// slash is removed before parsing.
					final String fullUrl = StringUtils.removeEnd(property.getValue(), "/");
					try {
						final URL url = new URL(fullUrl);
						// protocol and host + configured port and context
						final String value = url.getProtocol() + "://" + url.getHost() + addPortProperties.get(addPort);
						entry.getValue().setValue(value);
					} catch (final MalformedURLException e) {
						// This stops the whole run. Entries already handled keep their changes,
						// and the filters stay registered because clearFilters is reached only
						// after the loop.
						throw new RuntimeException("Malformed url: " + fullUrl);
					}
				}
			}

			// Rewrite values of properties with the exact name

			for (final String propertyName : rewriteProperties.keySet()) {
				if (StringUtils.equals(name, propertyName)) {
					entry.getValue().setValue(rewriteProperties.get(propertyName));
				}
			}

			// Rewrite values starting with

			for (final String oldValue : rewritePropertiesStartingWith.keySet()) {
				final String newValue = rewritePropertiesStartingWith.get(oldValue);
				// Runs after the port and exact-name rewrites and sees their results. Each
				// value-prefix filter is tried against the value as the previous one left it, in
				// HashMap order.
				final String value = replaceStart(property.getValue(), oldValue, newValue);
				entry.getValue().setValue(value);
			}

		}

		// Filters are one-shot: a later call without registering them again leaves the map
		// untouched.
		clearFilters();
	}

}
