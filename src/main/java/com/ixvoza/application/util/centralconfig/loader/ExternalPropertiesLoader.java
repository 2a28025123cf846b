/*
 * Loads Wicket string properties from a classpath resource named after the last segment of the
 * requested path, using the thread's context class loader. load returns null when no such resource
 * exists, so other loaders can be tried. Otherwise it reads the resource with
 * java.util.Properties, copies each entry into a ValueMap and wraps it in a Properties object for
 * that path.
 */
package com.ixvoza.application.util.centralconfig.loader;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.wicket.resource.Properties;
import org.apache.wicket.resource.PropertiesFactory;
import org.apache.wicket.util.value.ValueMap;

public class ExternalPropertiesLoader implements PropertiesFactory.IPropertiesLoader {
	private static final Logger log = Logger.getLogger(ExternalPropertiesLoader.class);
	
	public ExternalPropertiesLoader() {
		super();
	}
	
	public Properties load(Class<?> clazz, String path) {
		String fileName = getFilenameFromPath(path);
		
		// The last segment has "properties" appended directly, with no dot added, so a segment
		// such as "App_de." resolves to "App_de.properties".
		InputStream inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName + "properties");
		if (inputStream == null) {
			return null;
		}
		
		BufferedInputStream in = null;
		ValueMap strings = null;
		
		try {
			in = new BufferedInputStream(inputStream);
			
			java.util.Properties properties = new java.util.Properties();
			
			properties.load(in);
			
			strings = new ValueMap();
			
			Enumeration<?> enumeration = properties.propertyNames();
			
			while (enumeration.hasMoreElements()) {
				final String property = (String)enumeration.nextElement();
				strings.put(property, properties.getProperty(property));
			}
		} catch (IOException e) {
			// A read failure yields the shared empty map, so the path still gets a Properties
			// object with no keys rather than null.
			strings = ValueMap.EMPTY_MAP;
		} finally {
			if (in != null) {
				try {
					// Closing the buffered stream also closes the resource stream it wraps; a
					// failed close is only logged.
					in.close();
				} catch (IOException e) {
					log.error("Unable to close stream.", e);
				}
			}
		}
		
		return new Properties(path, strings);
		
	}
	
	/*
	 * 
	 * Utils & helper methods:
	 * 
	 */
	
	private String getFilenameFromPath(String path) {
		String[] split = StringUtils.split(path, "/");
		return split[split.length-1];
	}

}
