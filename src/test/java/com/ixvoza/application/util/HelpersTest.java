/*
 * Covers several small helpers: the version string built from static ManifestUtils fields,
 * locating the config DB file on the classpath, reflection checks on setters and private fields, a
 * map that keeps every value added under a key, and ConfigObserver receiving lists of changed
 * properties. Tests that change static manifest fields put the type back in a finally block.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.junit.Test;

public class HelpersTest {

	@Test
	public void versionStringFollowsTheManifestType() {
		String type = ManifestUtils.MANIFEST_TYPE;
		try {
			// A manifest of type frozen yields the part of the name after the underscore, so
			// "SHOP_1.4.2" gives "1.4.2".
			ManifestUtils.MANIFEST_TYPE = "frozen";
			ManifestUtils.MANIFEST_NAME = "SHOP_1.4.2";
			assertEquals("1.4.2", ManifestUtils.getVersionString("shop"));
			// With no type, the version falls back to "dev" followed by the manifest date in
			// parentheses.
			ManifestUtils.MANIFEST_TYPE = null;
			ManifestUtils.MANIFEST_DATE = "2026-12-01";
			assertEquals("dev (2026-12-01)", ManifestUtils.getVersionString("shop"));
		} finally {
			ManifestUtils.MANIFEST_TYPE = type;
		}
	}

	@Test
	public void configDbPathIsFoundOnTheClasspath() {
		assertTrue(GenericUtils.getConfigDBPath("test").getPath().endsWith("/config.db.properties"));
	}

	/**
	 * Has one setter with a single Integer parameter and one with two parameters, plus a private
	 * field for the reflection checks.
	 */
	public static class Bean {
		private int count = 7;

		public void setValue(Integer value) {
		}

		public void setPair(Integer a, Integer b) {
		}
	}

	@Test
	public void reflectionHelpers() throws Exception {
		// An Integer parameter counts as a setter of type Number, because the check accepts
		// subclasses.
		assertTrue(ReflectUtils.isSetterOfType(Bean.class.getMethod("setValue", Integer.class), Number.class));
		assertFalse(ReflectUtils.isSetterOfType(Bean.class.getMethod("setValue", Integer.class), String.class));
		// A method with two parameters is not a setter, even though both parameters are of a
		// matching type.
		assertFalse(ReflectUtils.isSetterOfType(Bean.class.getMethod("setPair", Integer.class, Integer.class), Number.class));
		// The private field is read through reflection, returning its initial value 7.
		assertEquals(Integer.valueOf(7), ReflectUtils.<Integer> getFieldValue(new Bean(), Bean.class, "count"));
	}

	@Test
	public void multiValueMapKeepsEveryValue() {
		MultiValueMap<String, String> map = new MultiValueMap<String, String>();
		map.addValue("a", "1");
		// The same value added twice to one key is kept twice.
		map.addValue("a", "1");
		map.addValue("b", "2");
		assertEquals(Arrays.asList("1", "1"), map.get("a"));
		assertEquals(Arrays.asList("2"), map.get("b"));
	}

	@Test
	public void observerReceivesChangedProperties() {
		final List<String> received = new ArrayList<String>();
		Observable config = new Observable() {
			// Observable only notifies after setChanged, so this override marks it changed on
			// every call.
			@Override
			public void notifyObservers(Object arg) {
				setChanged();
				super.notifyObservers(arg);
			}
		};
		config.addObserver(new ConfigObserver() {
			@Override
			public void onPropertiesChanged(List<String> changedProps) {
				received.addAll(changedProps);
			}
		});
		// An argument that is not a list is ignored, so only the second notification reaches the
		// observer.
		config.notifyObservers("not a list");
		config.notifyObservers(Arrays.asList("smtp.host", "smtp.port"));
		assertEquals(Arrays.asList("smtp.host", "smtp.port"), received);
	}
}
