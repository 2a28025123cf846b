/*
 * Checks how translations are found. The database loader and the external loader each turn a
 * resource path into a set of properties, and the translator falls back from the request's locale
 * to English and then to Wicket's own strings. The first two tests call the loaders directly. The
 * third first sets up a request cycle with a German Accept-Language header, so the translator runs
 * against that locale.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixvoza.application.util.centralconfig.loader.DBPropertiesLoader;
import com.ixvoza.application.util.centralconfig.loader.ExternalPropertiesLoader;
import com.ixvoza.application.web.TestApp;

import java.util.Map;

import org.apache.wicket.protocol.http.MockHttpServletRequest;
import org.apache.wicket.resource.Properties;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Test;

public class LocalisationTest {

	@Test
	public void dbLoaderReadsTranslationsOfThePathsLocale() {
		DBPropertiesLoader loader = new DBPropertiesLoader("myApp");
		// The path ends with the locale suffix and a dot. German entries are expected only when
		// the base name matches the application name given to the constructor, so the otherApp
		// path gives null.
		Properties german = loader.load(null, "com/example/myApp_de.");
		assertEquals("Willkommen", german.getString("welcome"));
		// A key that has only an English entry must not appear in the German set; falling back is
		// left to the translator.
		assertNull(german.getString("only.english"));
		assertNull(loader.load(null, "com/example/otherApp_de."));
	}

	@Test
	public void externalLoaderReadsClasspathRoot() {
		ExternalPropertiesLoader loader = new ExternalPropertiesLoader();
		// Only the file name part is looked up, at the classpath root, so the com/example prefix
		// does not stop it finding the config.db entries. A name with no such file gives null.
		assertEquals("test-app", loader.load(null, "com/example/config.db.").getString("app.name"));
		assertNull(loader.load(null, "com/example/missing_de."));
	}

	@Test
	public void translatorFallsBackToEnglishThenWicket() throws Exception {
		WicketTester tester = new WicketTester(new TestApp());
		tester.setupRequestAndResponse();
		// the mock request comes with an English Accept-Language header
		ReflectUtils.<Map<String, Object>> getFieldValue(tester.getServletRequest(), MockHttpServletRequest.class, "headers")
				.remove("Accept-Language");
		// The English header was removed first, so this German value is the only one.
		tester.getServletRequest().addHeader("Accept-Language", "de-DE");
		// The cycle is created after the header is set, so it resolves German.
		tester.createRequestCycle();
		CentralConfigTranslator translator = new CentralConfigTranslator();
		// welcome comes from German, only.english falls back to English, and expand is found in
		// neither set and comes from Wicket.
		assertEquals("Willkommen", translator.getString("welcome", null));
		assertEquals("Only in English", translator.getString("only.english", null));
		assertEquals("Expand", translator.getString("expand", null));
		// With no source for the key, the result is null rather than a placeholder.
		assertNull(translator.getStringIgnoreSettings("missing.everywhere", null, null, null));
	}
}
