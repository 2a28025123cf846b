package com.ixvoza.application.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.protocol.http.WicketURLDecoder;
import org.apache.wicket.protocol.http.WicketURLEncoder;

/**
 * A collection of utility methods for URL string handling functionality.
 * Additional to query parameter handling direct access to path and host components
 * are provided.
 */
public class UrlUtils {
    public static final String UTF_8 = "UTF-8";

    /**
     * Appends the given query parameter key and value as a proper CGI parameter
     * 'key=value'. Symbols in key and value are UTF-8 encoded before being
     * appended.
     *
     * @param url   to extend
     * @param name  parameter name
     * @param value parameter value
     * @return the url with added query parameter including the necessary leading '?' or '&'
     */
    public static String appendQueryParam(String url, String name, String value) {
        String queryString = encodeQueryParam(name) + '=' + encodeQueryParam(value);
        return appendQueryString(url, queryString);
    }

    /**
     * Appends queryString without encoding it, using '&' if the url already has a '?', else '?'.
     * "a?x=1" plus "y=2" gives "a?x=1&y=2", and "a?" gives "a?&y=2". A null url throws.
     */
    public static String appendQueryString(String url, String queryString) {
        if (url == null) {
            throw new NullPointerException("[url] parameter is null");
        }
        if (url.contains("?")) {
            url += '&';
        } else {
            url += '?';
        }
        url += queryString;
        return url;
    }

    public static String appendUrlPathComponent(String url, String pathComponent) {
        StringBuilder sb = new StringBuilder();
        String path = StringUtils.substringBefore(url, "?");
        String queryString = null;
        if (StringUtils.contains(url, "?")) {
            queryString = StringUtils.substringAfter(url, "?");
        }
        sb.append(StringUtils.removeEnd(path, "/"));
        if (StringUtils.isNotBlank(pathComponent)) {
            sb.append("/");
            sb.append(StringUtils.removeStart(pathComponent, "/"));
        }
        if (queryString != null) {
            sb.append("?");
            sb.append(queryString);
        }

        return sb.toString();
    }

    /**
     * Parses the given query string into a map from parameter names (keys) to
     * a list of parameter values associated with that key.
     * Symbols from keys and values are UTF-8 decoded before being put into the map.
     *
     * @param queryString any query parameter string e.g. 'param-1=value-a&param-2=value-b&param-1=value-c'
     * @return a map of all parameter names to their values. E.g. if a parameter
     *         name is used several times, its list contains all associated values.
     */
    public static Map<String, List<String>> parseQueryString(String queryString) {
        Map<String, List<String>> map = new HashMap<String, List<String>>();

        // A null query string yields an empty map, not null.
        if (queryString == null) {
            return map;
        }

        String[] parts = queryString.split("&");
        for (String part : parts) {
            // Empty parts from "&&" or a leading or trailing '&' are skipped.
            if (StringUtils.isEmpty(part)) {
                continue;
            }
            // Splits at the first '=' only, so "a=b=c" gives name "a" and value "b=c". A part with
            // no '=' gets the value "", so "a=1&a=2&b" maps a to [1, 2] and b to [""].
            String name = StringUtils.substringBefore(part, "=");
            if (!StringUtils.isEmpty(name)) {
                name = decodeQueryParam(name);
            }
            String value = StringUtils.substringAfter(part, "=");
            if (!StringUtils.isEmpty(value)) {
                value = decodeQueryParam(value);
            }
            List<String> values = map.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                map.put(name, values);
            }
            values.add(value);
        }
        return map;
    }

    /**
     * Output order follows the map's iteration order, so a round trip through the HashMap from
     * parseQueryString can reorder parameters. Every key must map to a non-null list.
     */
    public static String paramMapToQueryString(Map<String, List<String>> parameterMap) {
        List<String> parts = new ArrayList<String>();

        for (String name : parameterMap.keySet()) {
            List<String> values = parameterMap.get(name);
            for (String value : values) {
                parts.add(encodeQueryParam(name) + "=" + encodeQueryParam(value));
            }
        }
        return StringUtils.join(parts, "&");
    }

    /**
     * UTF-8 encodes an URL query parameter's name or value.
     *
     * @param s the query parameter's name or value
     * @return UTF-8 encoded URL query component
     */
    public static String encodeQueryParam(String s) {
        return WicketURLEncoder.QUERY_INSTANCE.encode(s, UTF_8);
    }

    /**
     * UTF-8 decodes an URL query parameter's name or value.
     *
     * @param s the query parameter's name or value
     * @return UTF-8 decoded URL query component
     */
    public static String decodeQueryParam(String s) {
        return WicketURLDecoder.QUERY_INSTANCE.decode(s, UTF_8);
    }

    /**
     * Strips off the host/domain from the given URI and returns it.
     *
     * @param uri the absolute URI
     * @return the path portion of the URI, or "/" if it has none
     */
    public static String getPath(String uri) {
        String[] bits = uri.split("/");
        if (bits.length < 4) {
            return "/";
        }
        String host = bits[2];
        int pathStartPoint = uri.indexOf(host) + host.length();
        return uri.substring(pathStartPoint);
    }

    /**
     * Strips off the path from the given URI and returns the remaining protocol/host/port portion
     * of the URI.
     *
     * @param uri the absolute URI
     * @return the protocol/host/port portion of the URI
     */
    public static String getHost(String uri) {
        String[] bits = uri.split("/");
        if (bits.length < 4 && !uri.endsWith("/")) {
            return uri;
        }
        String host = bits[2];
        int pathStartPoint = uri.indexOf(host) + host.length();
        return uri.substring(0, pathStartPoint);
    }


}
