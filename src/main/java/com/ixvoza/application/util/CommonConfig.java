package com.ixvoza.application.util;

import com.ixvoza.application.errors.ConfigInvalidIntegerException;
import com.ixvoza.application.errors.ConfigPropertyMissingException;
import com.ixvoza.config.ConfigProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for retrieving property values from the configuration property
 * set. A common set of constants used as keys to retrieve from the properties
 * set should be put in this class.
 */
public class CommonConfig {

	public static final String KEY_METRICS_ENABLE = "metrics.enable";

	public static final String KEY_AELOG_ENABLE = "aelog.enable";
	
	public static final String KEY_ULF_LOGGER_WITH_PAYLOAD_ENABLE = "ulf.logger.with.payload.enable";
	public static final String KEY_ULF_LOGGER_WITHOUT_PAYLOAD_ENABLE = "ulf.logger.without.payload.enable";

	// Wicket session store
	public static final String KEY_WICKET_SESSION_STORE_DIR = "wicket.session.store.dir";
	public static final String KEY_WICKET_SESSION_STORE_MAX_BYTES_PER_PAGEMAP = "wicket.session.store.max.bytes.per.pagemap";
	public static final String KEY_WICKET_SESSION_STORE_MAX_BYTES_PER_SESSION = "wicket.session.store.max.bytes.per.session";
	public static final String KEY_WICKET_SESSION_STORE_FILE_CHANNEL_CAPACITY = "wicket.session.store.max.file.channel.capacity";
	
	// MSISDN Config    
    public static final String KEY_MSISDN_UTIL_OPCO_PHONE_PREFIX = "opco.phone.prefix";  

    //Payload logger with pretty printing
    public static final String KEY_ULF_LOGGER_WITH_PRETTY_PRINTING_ENABLE = "ulf.logger.with.pretty.printing.enable";

	/**
	 * Map used to define properties for scenarios that cannot make use of the configuration properties file.
	 */
	private static HashMap<String, String> overrideMap = new HashMap<String, String>();		

	
	/**
	 * Define an override property to bypass properties file.
	 * Override properties take precedence over properties configuration file.
	 * 
	 * @param name
	 * @param value
	 */
	public static void setProperty(String name, String value) {
		// A null value behaves as absent, because every lookup checks the override for null and
		// then falls through to the provider.
		overrideMap.put(name, value);
	}
	

	/**
	 * Returns the map of override properties, which take precedence over properties taken from the configuration properties file
	 * 
	 */
	public static HashMap<String, String> getPropertiesList(){
		// Returns the live map, not a copy. Entries added through it act as overrides.
		return overrideMap;
	}

	public static String getProperty(String key)
			throws ConfigPropertyMissingException {
		String prop = getOptionalProperty(key);
		// Only null counts as missing. An empty string is returned as is.
		if (prop == null) {
			throw new ConfigPropertyMissingException(
					"Configuration property '" + key + "' is missing");
		}
		return prop;
	}


	/**
	 * Retrieve property from properties configuration (e.g. 'config.db.properties').
	 * If the property is missing, the given default value is returned.
	 * Properties defined in override map will take precedence over configuration file properties.
	 * 
	 * @see #getProperty(String)
	 * @param key - name of the property to find
	 * @param defaultValue - value returned when the property is missing
	 * @return a String with the property value or the default value.
	 */
	public static String getProperty(String key, String defaultValue) {
		String prop = getOptionalProperty(key);
		if (prop == null) {
			return defaultValue;
		}
		return prop;
	}
	
	/**
	 * Retrieve property from properties configuration (e.g. 'config.db.properties').
	 * If the property is missing, whatever the configuration provider returns is passed through.
	 * Properties defined in override map will take precedence over configuration file properties.
	 * 
	 * @param key - name of the property to find
	 * @return a String with the property value.
	 */
	public static String getOptionalProperty(String key) {
		String overrideProp = overrideMap.get(key);
		// An override wins even when it is an empty string.
		if (overrideProp != null ) {
			return overrideProp;
		}
		// May return null when the provider has no value.
		return ConfigProvider.getProperty(key);
	}
	
	public static String getEncryptedProperty(String key){
		String property = getOptionalEncryptedProperty(key);
		if(property == null){
			throw new ConfigPropertyMissingException("Configuration property '" + key + "' is missing");
		}
		
		return property;
	}
	
	public static String getOptionalEncryptedProperty(String key) {
		String overrideProp = overrideMap.get(key);
		if(overrideProp != null){
			return overrideProp;
		}
		// Override values are returned exactly as stored. Only the provider path goes through
		// decryption, with a null default.
		return ConfigProvider.getEncryptedProperty(key, null);
	}
	
	/**
	 * Retrieve boolean from properties configuration (e.g.
	 * 'config.db.properties'). Properties defined in override map will take
	 * precedence over configuration file properties. If the property is missing,
	 * a ConfigPropertyMissingException will be thrown. Any value other than
	 * "true" (ignoring case) yields false.
	 * 
	 * @param key
	 *            - name of the property to find
	 * @return the property value as boolean.
	 * @throws ConfigPropertyMissingException
	 *             The provided key doesn't exist in the properties file
	 */
	public static boolean isProperty(String key) throws ConfigPropertyMissingException {
		String prop = getProperty(key);

		// Only "true", in any case, gives true. "yes" or "1" give false.
		return Boolean.parseBoolean(prop);
	}
	
	/**
	 * The same as isProperty(String key), but if the property is missing
	 * no exception is thrown and false value is returned
	 */
	public static boolean isOptionalProperty(String key) {
		// A missing property parses as false.
		String prop = getOptionalProperty(key);
		
		return Boolean.parseBoolean(prop);
	}	

	public static int getPropertyAsInt(String key)
			throws ConfigPropertyMissingException, ConfigInvalidIntegerException {
		String prop = getProperty(key);
		try {
			// No trimming happens, so " 42" fails and is reported as
			// ConfigInvalidIntegerException.
			return Integer.parseInt(prop);
		} catch (NumberFormatException e) {
			String msg = "Configuration property '" + key + "' with value '"
					+ prop + "' is not a valid integer";
			throw new ConfigInvalidIntegerException(msg, e);

		}
	}
	
	/**
	 * Return a property value as Boolean, looking first in the override map
	 * and then in the configuration, which supplies the default value when
	 * the property is not found.
	 */
	public static Boolean getPropertyAsBoolean(String name, Boolean defaultValue) {

		//First look in the override map
		String prop = overrideMap.get(name);
		if (prop != null) {
			// An override that is not "true" gives false. In that case defaultValue is not
			// consulted.
			return Boolean.parseBoolean(prop);
		}
		//Try within the default property file
		return ConfigProvider.getPropertyAsBoolean(name, defaultValue);
	}
	
	/**
	 * Return a property value as Integer.
	 * 
	 * In case the property is not found, a default parameter can be provided to be returned instead.
	 * This can be used by clients that depend on the existence of such property but want to avoid 
	 * ConfigPropertyMissingException exception handling. This should always receive a value that matches
	 * the useful value in most cases possible.
	 * 
	 * @param name - Name of the property to find
	 * @param defaultValue - Default value to be returned in case property is not found
	 * @return Integer value of provided property or the default parameter value
	 */
	public static int getPropertyAsInteger(String name, int defaultValue) {

		//First look in the override map
		String prop = overrideMap.get(name);
		if (prop != null) {
			// A non-numeric override throws NumberFormatException rather than falling back to
			// defaultValue.
			return Integer.parseInt(prop);
		}

		//Try within the default property file
		return ConfigProvider.getPropertyAsInteger(name, defaultValue);
		
	}
	
	public static long getPropertyAsLong(String name, long defaultValue) {

		//First look in the override map
		String prop = overrideMap.get(name);
		if (prop != null) {
			// As above, an unparsable override throws NumberFormatException and defaultValue is
			// not used.
			return Long.parseLong(prop);
		}

		//Try within the default property file
		return ConfigProvider.getPropertyAsLong(name, defaultValue);
		
	}	
	
	public static List<String> getPropertyAsList(final String key) {
		// Throws ConfigPropertyMissingException when the key is absent.
		return getPropertyAsList(key, false); 
	}
	
	public static List<String> getOptionalPropertyAsList(final String key) {
		// Returns null when the key is absent.
		return getPropertyAsList(key, true); 
	}	
	
	/**
	 * Retrieve property as a list of string (e.g. 1, 2, 3, 4) from properties configuration (e.g. 'config.db.properties').
	 * Properties defined in override map will take precedence over configuration file properties.
	 * 
	 * When optional is set to true, a <code>null</code> instead of a blank list will be returned when property is not defined. 
	 * When optional is set to false and the property is missing, a ConfigPropertyMissingException will be thrown.
	 * 
	 * @param key - name of the property to find
	 * @param optional if property is required or not
	 * @return a list of String with the property values.
	 * @throws ConfigPropertyMissingException The provided key doesn't exist in the properties file
	 */
	private static List<String> getPropertyAsList(final String key, boolean optional) {
		List<String> list = null;
		// The non-optional branch throws before reaching the null check.
		final String prop = (optional ? getOptionalProperty(key) : getProperty(key));
		if (prop != null) {
			list = new ArrayList<String>();
			// Adjacent commas collapse, so "a, b,,c" gives [a, b, c]. An empty value gives an
			// empty list, not null.
			for (String str : StringUtils.split(prop, ',')) {
				list.add(str.trim());
			}
		}
		return list;
	}
						
}
