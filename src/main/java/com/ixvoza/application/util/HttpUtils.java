package com.ixvoza.application.util;

import javax.servlet.http.HttpServletRequest;

import net.sf.uadetector.ReadableUserAgent;
import net.sf.uadetector.UserAgentStringParser;
import net.sf.uadetector.service.UADetectorServiceFactory;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.request.target.basic.RedirectRequestTarget;

/**
 * Static helpers for HTTP requests; the private constructor keeps the class from being
 * instantiated.
 */
public class HttpUtils {
    /**
     * The constructor is private to hide the implicit public one.
     */
    private HttpUtils() {}

    /**
     * Redirects the given request cycle to the given url.
     *
     * @param url
     *            target url
     */
    @Deprecated
    public static void redirectTo(String url, RequestCycle requestCycle) {
        // Replaces the cycle's request target, so the response for this cycle becomes a redirect
        // to url.
        requestCycle.setRequestTarget(new RedirectRequestTarget(url));
    }

    /**
     * Returns the operating system derived from the user agent provided by the
     * HTTP Request Header.
     * 
     * All whitespace is removed from the family name and the result is
     * lowercased, e.g. 'Windows 8.1' would return 'windows8.1'.
     *
     * @param req
     *            the request object
     * @return the operating system name
     */
    public static String getOperatingSystem(HttpServletRequest req) {
        String userAgent = req.getHeader("User-Agent");
        // Uses UADetector's parser backed by the detection data shipped inside the library.
        UserAgentStringParser parser = UADetectorServiceFactory.getResourceModuleParser();
        ReadableUserAgent agent = parser.parse(userAgent);

        String operatingSystem = StringUtils.deleteWhitespace(agent
            .getOperatingSystem()
            .getFamilyName());

        // StringUtils returns null rather than throwing when the family name is null.
        return StringUtils.lowerCase(operatingSystem);
    }
}
