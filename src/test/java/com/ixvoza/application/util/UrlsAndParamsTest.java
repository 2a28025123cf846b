/*
 * Checks the URL and parameter helpers. It covers form-encoding query pairs, joining path parts,
 * parsing repeated and valueless parameters, and splitting a URL into host and path. It also
 * covers finding a parameter by case-insensitive name, first in the request query and then in the
 * page parameters.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;

import com.ixvoza.application.web.TestApp;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.PageParameters;
import org.apache.wicket.protocol.http.MockHttpServletRequest;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class UrlsAndParamsTest {

	@Test
	public void urlsAreBuiltAndTakenApart() {
		// Values are form-encoded, so the space becomes + and the ampersand %26. The existing a=1
		// is kept and the new pair is joined with &.
		assertEquals("http://h/p?a=1&q=a+b%26c", UrlUtils.appendQueryParam("http://h/p?a=1", "q", "a b&c"));
		// The path's trailing slash and the component's leading slash merge into one, and the
		// query stays at the end.
		assertEquals("http://h/p/x?a=1", UrlUtils.appendUrlPathComponent("http://h/p/?a=1", "/x"));
		// Worked case: a appears twice and keeps both values in order. b has no = and maps to an
		// empty string. c is split only at its first =, so x%20y=z decodes to x y=z.
		Map<String, List<String>> parsed = UrlUtils.parseQueryString("a=1&a=2&b&c=x%20y=z");
		assertEquals(Arrays.asList("1", "2"), parsed.get("a"));
		assertEquals(Arrays.asList(""), parsed.get("b"));
		assertEquals(Arrays.asList("x y=z"), parsed.get("c"));
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		map.put("n", Arrays.asList("a b", "c"));
		// Each value in the list becomes its own pair under the same name.
		assertEquals("n=a+b&n=c", UrlUtils.paramMapToQueryString(map));
		assertEquals("/app/page?x=1", UrlUtils.getPath("https://host:8443/app/page?x=1"));
		// A URL without a path gives / rather than an empty string, while getHost keeps the scheme
		// and port and drops the path.
		assertEquals("/", UrlUtils.getPath("https://host:8443"));
		assertEquals("https://host:8443", UrlUtils.getHost("https://host:8443/app/page"));
		assertEquals("a&#34;b", HtmlUtils.escapeForAttribute("a\"b"));
	}

	@Test
	public void parametersAreFoundIgnoringCaseQueryFirst() {
		WicketTester tester = new WicketTester(new TestApp());
		tester.setupRequestAndResponse();
		MockHttpServletRequest request = tester.getServletRequest();
		request.setParameter("Msisdn", "491701234567");
		// The string form holds comma-separated name=value pairs.
		PageParameters page = new PageParameters("MSISDN=447700900123,opco=de");

		// Both sources have msisdn under differently cased names, and the query value wins.
		assertEquals("491701234567", ParamUtils.getOptionalQueryOrPageParam(request, page, "msisdn"));
		assertEquals("de", ParamUtils.getOptionalQueryOrPageParam(request, page, "OPCO"));
		assertEquals("fallback", ParamUtils.getOptionalQueryOrPageParamOrDefault(request, page, "channel", "fallback"));
		// A null PageParameters gives an empty string, not null.
		assertEquals("", ParamUtils.getOptionalPageParam(null, "opco"));
		// The name is encoded as well as the value, and ? is added because u has no query yet.
		assertEquals("u?a+b=x%26y", ParamUtils.appendQueryParam("u", "a b", "x&y"));

		request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0");
		// The operating system is taken from the User-Agent header; a Windows NT agent maps to
		// windows.
		assertEquals("windows", HttpUtils.getOperatingSystem(request));
	}
}
