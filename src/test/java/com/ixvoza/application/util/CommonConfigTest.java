/*
 * Checks that CommonConfig reads values from its loaded configuration, that an override set at
 * runtime takes precedence, that a missing key or a non-integer value throws a specific exception,
 * and that a list value is split and trimmed.
 */
package com.ixvoza.application.util;

import static org.junit.Assert.assertEquals;

import com.ixvoza.application.errors.ConfigInvalidIntegerException;
import com.ixvoza.application.errors.ConfigPropertyMissingException;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

public class CommonConfigTest {

	@After
	public void clearOverrides() {
		CommonConfig.getPropertiesList().clear();
	}

	@Test
	public void readsConfigFileAndOverrideWins() {
		// No override is set here, so these values come from the configuration CommonConfig has
		// loaded.
		assertEquals("test-app", CommonConfig.getProperty("app.name"));
		assertEquals(3, CommonConfig.getPropertyAsInt("app.retries"));
		CommonConfig.setProperty("app.name", "other");
		assertEquals("other", CommonConfig.getProperty("app.name"));
	}

	@Test(expected = ConfigPropertyMissingException.class)
	public void missingRequiredPropertyFails() {
		CommonConfig.getProperty("no.such.property");
	}

	@Test(expected = ConfigInvalidIntegerException.class)
	public void nonIntegerFails() {
		CommonConfig.getPropertyAsInt("app.retries.bad");
	}

	@Test
	public void listIsSplitAndTrimmed() {
		// The raw value must be split on its separators, with the whitespace around each item
		// trimmed away.
		assertEquals(Arrays.asList("alpha", "beta", "gamma"), CommonConfig.getPropertyAsList("app.hosts"));
	}
}
