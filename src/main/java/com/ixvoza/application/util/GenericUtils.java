/*
 * Static helpers: unchecked casts that hide generic warnings, a cached classpath lookup of the
 * config.db.properties location, and the parent directory of a URL. The lookup result stays in a
 * static field, so once a non-blank URL is found, later calls return it whatever env they pass.
 */
package com.ixvoza.application.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.apache.wicket.protocol.http.WicketURLDecoder;
import org.slf4j.LoggerFactory;

public class GenericUtils {

    private static final Logger log  = LoggerFactory.getLogger(GenericUtils.class);
    
    private GenericUtils() {
    }
    
    @SuppressWarnings("unchecked")
    public static <T> List<T> castNoWarning(List<?> list) {
        // No element check is made, so a wrong type parameter only fails later, where an element
        // is used.
        return (List<T>) list ;
    }

    @SuppressWarnings("unchecked")
	public static <T> T castNoWarning(Object object) {
	      return (T)object;
	}
    
    private static URL configDBPath = null;
    public static URL getConfigDBPath(String env){
        // Lookup is cached; prefer a resource whose path contains the environment directory
        if (configDBPath == null || StringUtils.isBlank(configDBPath.getPath())){
            
            Enumeration<URL> resources;
			try {
			
				resources = Thread.currentThread()
				        .getContextClassLoader()
				        .getResources("config.db.properties");
			
	            while(resources.hasMoreElements()){
	                URL url = resources.nextElement();
	                // Each resource seen overwrites the field, so with no env match the last
	                // resource listed wins. With env "prod", the first URL path containing
	                // "/prod/" stops the scan.
	                configDBPath = url;
	                if(StringUtils.isNotBlank(env) && StringUtils.contains(url.getPath(),"/"+env+"/")){
	                    break;
	                }
	            }
	            if (configDBPath == null) {
	                throw new RuntimeException("config.db.properties not found in the classpath.");
	            }
	            log.debug("Found config.db.properties in the classpath: '" + configDBPath.getPath() + "'");
			} catch (IOException e) {
				throw new RuntimeException("config.db.properties not found in the classpath.", e);
			}
        }
        return configDBPath;
    }
    
    /**
     * Returns null when the decoded path has no parent component.
     */
    public static String getParent(URL url){
    	// URL.getPath does not decode, so the path is decoded first: "%20" becomes a space.
    	File f = new File(WicketURLDecoder.PATH_INSTANCE.decode(url.getPath(), "UTF-8"));
    	
    	// returns the un-normalized path string denoting the parent directory
		return f.getParent();
    }
    
}
