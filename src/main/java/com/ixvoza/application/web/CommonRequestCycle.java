/*
 * Replaces Wicket's handling of runtime exceptions: the root logging hook does nothing, and each
 * exception is logged through AeLogUtil under the current application's name instead.
 */
package com.ixvoza.application.web;

import com.ixvoza.application.logging.AeLogUtil;

import org.apache.wicket.Page;
import org.apache.wicket.Response;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.protocol.http.WebRequest;
import org.apache.wicket.protocol.http.WebRequestCycle;

public class CommonRequestCycle extends WebRequestCycle{

	public CommonRequestCycle(WebApplication application, WebRequest request, Response response) {
		super(application, request, response);
	}
	
	@Override
	protected void logRuntimeException(final RuntimeException e) {
		//so no logging in root
	}
	
	@Override
	public Page onRuntimeException(final Page page, final RuntimeException re) {
		// get() casts the current application, so this works only when an AbstractCommonWebApp is
		// running; returning null leaves the response to Wicket's default error handling.
		String application = AbstractCommonWebApp.get().getApplicationName();
		AeLogUtil.logException(re, application);
		return null;
	}

}
