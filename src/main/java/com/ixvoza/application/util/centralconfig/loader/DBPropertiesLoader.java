package com.ixvoza.application.util.centralconfig.loader;

import com.ixvoza.config.ConfigProvider;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.wicket.resource.Properties;
import org.apache.wicket.resource.PropertiesFactory;
import org.apache.wicket.util.value.ValueMap;

public class DBPropertiesLoader implements PropertiesFactory.IPropertiesLoader {
	private static final Logger log = Logger.getLogger(DBPropertiesLoader.class);
	
	private String appName;
	private Map<String,Locale> localeCache = new ConcurrentHashMap<String, Locale>();
	
	/**
	 * Create a properties loader.
	 * 
	 * @param appName custom (resource namespace) name (be sure to use the same convention as in the file based one: [customName]_[locale].properties)
	 */
	public DBPropertiesLoader(String appName) {
		this.appName = appName;
	}
	
	/*
	 * Implementation of the interface:
	 * 
	 * 
	 */
	
	public Properties load(Class<?> clazz, String path) {
		// A path that does not contain the application name belongs to another resource set, and
		// returning null means this loader has nothing for it.
		if (!StringUtils.contains(path, this.appName)) {
			return null;
		}
		
		Locale locale = getLocaleFromPath(path);
		System.err.println(path + "checking locale:" + locale);
		if (locale == null) {
			return null;
		}
		
		return new Properties(path, new VfgValueMap(locale));
	}
	
	/*
	 * Utils & helper functions:
	 * 
	 * 
	 */
	
	/**
	 * Extract the (hopefully) locale out of the filename
	 * 
	 * @param path path provided by wicket
	 */
	private Locale getLocaleFromPath(String path) {
		// A cache hit depends on a non-null entry. Paths that resolve to the default locale, or to
		// no locale, are never cached and are parsed again on every call.
		if (localeCache.get(path) == null) {
			String[] split = StringUtils.split(path, "/");
			String locale = null;
			try {
				// Only the length of "appName_" is skipped; the prefix itself is not checked.
				// Example: "com/x/myApp_de_DE." with appName "myApp" gives "de_DE.". If the last
				// segment is shorter, the exception leaves locale null and the default locale is
				// used.
				locale = split[split.length-1].substring((this.appName + "_").length());
			} catch (Exception e) {
				log.warn("Path not recognized (it didn't contain the appName: '" + this.appName + "' > path: '" + path + "'");
			}
			if (locale == null || locale.isEmpty()) {
				// if there was no locale specified in the filename we use the default one:
				return Locale.getDefault();
			} else {
				locale = StringUtils.removeEnd(locale, ".");
				// A last segment of exactly "myApp_." leaves nothing once the dot is removed, so
				// no properties are returned.
				if (StringUtils.isBlank(locale)) {
					return null;
				}
				// LocaleUtils.toLocale throws IllegalArgumentException for a malformed string such
				// as "german", and that exception is not caught here.
				localeCache.put(path, LocaleUtils.toLocale(locale));
			}
		}
		return localeCache.get(path);
	}
	
	/**
	 * The map holds no entries of its own; every get queries ConfigProvider for the locale it was
	 * built with.
	 */
	private class VfgValueMap extends ValueMap {
		private static final long serialVersionUID = 1L;
		private Locale locale;
		
		public VfgValueMap(Locale locale) {
			super();
			this.locale = locale;
		}
		
		public Object get(Object key) {
			// Keys must be Strings; any other key type throws ClassCastException.
			if (((String)key).startsWith("_child") || ((String)key).contains("._child")
			 || ((String)key).startsWith("_message") || ((String)key).contains("._message")
			 || ((String)key).startsWith("_header") || ((String)key).contains("._header")
			 || ((String)key).startsWith("_extend") || ((String)key).contains("._extend")) {
				// the _* keys are not looked up in the database
				log.trace("Discarded property: '" + key + "'");
				return null;
			}
			log.trace("Language: '" + this.locale.getLanguage() + "' key: '" + key + "'");
			String property = ConfigProvider.translate(this.locale, (String)key);
			// A value that is stored but equals its own key is treated as absent.
			if (property.equals(key)) {
				// if the returned value is the same as the key then it wasn't in the database
				return null;
			}
			
			// stored values contain Java escape sequences
			return StringEscapeUtils.unescapeJava(property);
		}

	}

}
