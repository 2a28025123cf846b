/*
 * Loads a map of CCProperty values into CommonConfig, sorted by name. It unescapes doubled single
 * quotes and decrypts values whose description marks them as encrypted. Progress is printed to
 * standard output with encrypted values masked.
 */
package com.ixvoza.application.util.centralconfig;

import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.config.dao.SecureDataModule;
import com.ixvoza.config.exception.CentralConfigurationException;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.StringUtils;

public class CentralConfigXmlParser {

	public static final String DEFAULT_XML_FILE_NAME = "CentralConfigDefaultData-LIVE.xml";

	/**
	 * A description starting with this text marks the value as encrypted.
	 */
	private static String encryptedValue = "[ENCRYPTED VALUE]";

	/**
	 * Static switch read by loadProperties; it is false by default, so names are ordered and
	 * compared without regard to case.
	 */
	private static boolean propertiesCaseSensitive = false;

	/**
	 * Load the given map properties into the common config
	 */
	public static void loadProperties(final Map<String, CCProperty> propertiesMap) {

		final Map<String, CCProperty> orderedPropertiesMap;

		if (isPropertiesCaseSensitive()) {
			orderedPropertiesMap = new TreeMap<String, CCProperty>();
		} else {
			// The properties keys are case insensitive.
			orderedPropertiesMap = new TreeMap<String, CCProperty>(String.CASE_INSENSITIVE_ORDER);
		}

		// With the case-insensitive order, names that differ only in case collapse into one entry;
		// TreeMap keeps the first key seen and the last value put.
		orderedPropertiesMap.putAll(propertiesMap);

		int imported = 0;
		for (final String name : orderedPropertiesMap.keySet()) {
			final String spaces = CCUtils.getSpaces(name, propertiesMap.keySet());
			final CCProperty property = orderedPropertiesMap.get(name);
			String value = property.getValue();

			// Quotes are unescaped before decryption, so decryption works on the unescaped text.
			value = StringUtils.replace(value, "''", "'");

			// Decrypt if necessary
			final boolean encrypted = StringUtils.startsWith(property.getDescription(), encryptedValue);
			if (encrypted) {
				try {
					value = SecureDataModule.decrypt(value);
				} catch (final CentralConfigurationException e) {
					throw new RuntimeException("Value " + value + " was not decrypted correctly.", e);
				}
			}

			CommonConfig.setProperty(name, value);
			imported++;
			System.out.println("Loaded property: " + name + spaces + " : " + (encrypted ? "********" : value));
		}

		System.out.println("Loaded '" + imported + "' properties. Discarded : '" + (orderedPropertiesMap.keySet().size() - imported) + "'");
	}

	public static void setPropertiesCaseSensitive(final boolean propertiesCaseSensitive) {
		CentralConfigXmlParser.propertiesCaseSensitive = propertiesCaseSensitive;
	}

	private static boolean isPropertiesCaseSensitive() {
		return propertiesCaseSensitive;
	}

}
