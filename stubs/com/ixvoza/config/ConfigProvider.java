/*
 * Stand-in for the central configuration service, which no package registry serves. Properties come
 * from the classpath file config.db.properties and translations from the classpath files
 * translations_<locale>.properties.
 */
package com.ixvoza.config;

import com.ixvoza.config.dao.SecureDataModule;
import com.ixvoza.config.exception.CentralConfigurationException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ConfigProvider {

	private static Properties properties;

	private static final Map<Locale, Properties> translations = new HashMap<Locale, Properties>();

	private static synchronized Properties load(String resource) {
		Properties props = new Properties();
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
		if (in != null) {
			try {
				props.load(in);
				in.close();
			} catch (IOException e) {
				throw new IllegalStateException("Cannot read " + resource, e);
			}
		}
		return props;
	}

	private static synchronized Properties getProperties() {
		if (properties == null) {
			properties = load("config.db.properties");
		}
		return properties;
	}

	/**
	 * @return the value, or null when the property is absent
	 */
	public static String getProperty(String key) {
		return getProperties().getProperty(key);
	}

	public static String getEncryptedProperty(String key, String defaultValue) {
		String value = getProperty(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return SecureDataModule.decrypt(value);
		} catch (CentralConfigurationException e) {
			throw new IllegalStateException("Property '" + key + "' cannot be decrypted", e);
		}
	}

	public static Boolean getPropertyAsBoolean(String name, Boolean defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : Boolean.valueOf(value.trim());
	}

	public static int getPropertyAsInteger(String name, int defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static long getPropertyAsLong(String name, long defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : Long.parseLong(value.trim());
	}

	/**
	 * @return the translation for the locale, or the key itself when there is none
	 */
	public static String translate(Locale locale, String key) {
		return translate(locale, key, key);
	}

	/**
	 * Looks in the file of the locale, then in the file of its language (de_DE, then de).
	 */
	public static String translate(Locale locale, String key, String defaultValue) {
		String value = getTranslations(locale).getProperty(key);
		if (value == null && !locale.getCountry().isEmpty()) {
			value = getTranslations(new Locale(locale.getLanguage())).getProperty(key);
		}
		return value == null ? defaultValue : value;
	}

	private static Properties getTranslations(Locale locale) {
		synchronized (translations) {
			Properties props = translations.get(locale);
			if (props == null) {
				props = load("translations_" + locale + ".properties");
				translations.put(locale, props);
			}
			return props;
		}
	}
}
