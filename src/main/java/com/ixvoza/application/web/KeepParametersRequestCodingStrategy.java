package com.ixvoza.application.web;

import com.ixvoza.application.util.UrlUtils;

import java.util.List;

import org.apache.wicket.IRequestTarget;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.protocol.http.request.WebRequestCodingStrategy;
import org.apache.wicket.request.IRequestCodingStrategy;
import org.apache.wicket.request.target.resource.ISharedResourceRequestTarget;

/**
 * A variation of the WebRequestCodingStrategy that adds certain specified request parameters to the encoded URLs (if
 * those are present).
 * 
 *  
 */
public class KeepParametersRequestCodingStrategy extends WebRequestCodingStrategy implements IRequestCodingStrategy {

	private List<String> parameters;

	/**
	 * 
	 * @param parameters
	 *            List of request parameter names to include in all outgoing URLs.
	 */
	public KeepParametersRequestCodingStrategy(List<String> parameters) {
		// The list is kept by reference and must not be null, because encode iterates it.
		this.parameters = parameters;
	}

	@Override
	public CharSequence encode(RequestCycle requestCycle, IRequestTarget requestTarget) {
		CharSequence encoded = super.encode(requestCycle, requestTarget);

		// URLs for shared resources are returned without any kept parameters.
		if (requestTarget instanceof ISharedResourceRequestTarget) {
			return encoded;
		}

		// Parameters are appended in list order, and only those present on the current request are
		// added.
		for (String parameter : this.parameters) {
			String value = requestCycle.getRequest().getParameter(parameter);
			if (value != null) {
				encoded = UrlUtils.appendQueryParam(encoded.toString(), parameter, value);
			}
		}

		return encoded;
	}

}
