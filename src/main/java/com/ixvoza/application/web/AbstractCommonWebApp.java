package com.ixvoza.application.web;

import com.ixvoza.application.util.CommonConfig;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.Request;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.Response;
import org.apache.wicket.WicketRuntimeException;
import org.apache.wicket.protocol.http.HttpSessionStore;
import org.apache.wicket.protocol.http.SecondLevelCacheSessionStore;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.protocol.http.WebRequest;
import org.apache.wicket.protocol.http.WebRequestCycleProcessor;
import org.apache.wicket.protocol.http.pagestore.DiskPageStore;
import org.apache.wicket.request.IRequestCodingStrategy;
import org.apache.wicket.request.IRequestCycleProcessor;
import org.apache.wicket.session.ISessionStore;
import org.apache.wicket.util.lang.Bytes;

/**
 * This base class customizes WebApplication with aspects that work differently in these applications
 *
 */
public abstract class AbstractCommonWebApp extends WebApplication {
	/**
	 * Returns the name of the application.
	 * @return the name of the application
	 */
	public abstract String getApplicationName();
	
	@Override
	public RequestCycle newRequestCycle(Request request, Response response) {
		// Requests are assumed to be WebRequests; any other Request type throws
		// ClassCastException.
		return new CommonRequestCycle(this, (WebRequest) request, response);
	}
	
	
	/**
	* Returns encoder for URLs
	*/
	@Override
	protected IRequestCycleProcessor newRequestCycleProcessor() {
		// The processor delegates to the application, so subclasses change URL coding by
		// overriding newRequestCodingStrategy or getParametersToKeep.
		return new WebRequestCycleProcessor() {
			protected IRequestCodingStrategy newRequestCodingStrategy() {
				return AbstractCommonWebApp.this.newRequestCodingStrategy();
			}
		};
	}
	
	/**
	* Defines URL encoding behavior. Any page URL will have the parameters
	* returned by {@link #getParametersToKeep()} included, if present on the current page.
	* 
	* @return URL encoder to use
	*/
	protected IRequestCodingStrategy newRequestCodingStrategy() {
		return new KeepParametersRequestCodingStrategy(getParametersToKeep());
	}

	/**
	* Defines the list of request parameter names that will be copied from a
	* current request URL to another request URL when generating redirects.
	* 
	* @return List of request parameter names to persist.
	*/
	protected List<String> getParametersToKeep() {
		// With the default empty list, URLs are left unchanged.
		return Collections.emptyList();
	}
	
	/* (non-Javadoc)
	 * @see org.apache.wicket.protocol.http.WebApplication#newSessionStore()
	 */
	@Override
	protected ISessionStore newSessionStore() {
		DiskPageStore store;
		try {
            // If this property is absent or blank, the DiskPageStore constructor without a
            // directory is used.
            final String dir = CommonConfig.getOptionalProperty(CommonConfig.KEY_WICKET_SESSION_STORE_DIR);
    
            // The defaults are 10 MB (10,485,760 bytes) per pagemap and 100 MB (104,857,600 bytes)
            // per session. Both fit in an int, and configured values are limited to int range.
            final int maxBytesPerPagemap = CommonConfig.getPropertyAsInteger(CommonConfig.KEY_WICKET_SESSION_STORE_MAX_BYTES_PER_PAGEMAP,
									(int) Bytes.megabytes(10).bytes());
	            
            final int maxBytesPerSession = CommonConfig.getPropertyAsInteger(CommonConfig.KEY_WICKET_SESSION_STORE_MAX_BYTES_PER_SESSION,
									(int) Bytes.megabytes(100).bytes());
    
            final int fileChannelCapacity = CommonConfig.getPropertyAsInteger(CommonConfig.KEY_WICKET_SESSION_STORE_FILE_CHANNEL_CAPACITY, 50);
            
            if (StringUtils.isNotBlank(dir))
				store = new DiskPageStore(new File(dir), maxBytesPerPagemap, maxBytesPerSession,
									fileChannelCapacity);
            else
				store = new DiskPageStore(maxBytesPerPagemap,maxBytesPerSession, fileChannelCapacity);
		} catch (SecurityException e) {
			// Only a SecurityException is converted, with a hint to use HttpSessionStore instead.
			// Other exceptions propagate unchanged.
			throw new WicketRuntimeException("SecurityException occurred while creating DiskPageStore."
						+ " Consider overriding newSessionStore() in your application and using a PageStore"
						+ " that doesn't required disk access like: "+HttpSessionStore.class.getName(), e);
		}
		// Pages are kept through the second-level cache store, backed by the DiskPageStore built
		// above.
		return new SecondLevelCacheSessionStore(this, store);
	}
	
	/**
	 * Get WebApplication object for current thread
	 * 
	 * @return The application
	 * 
	 * @see org.apache.wicket.protocol.http.WebApplication#get()
	 */
	public static AbstractCommonWebApp get() {
		// This throws ClassCastException if the current application is not an
		// AbstractCommonWebApp.
		return (AbstractCommonWebApp)WebApplication.get();
	}
	
}
