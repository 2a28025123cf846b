/*
 * Checks PropertiesSpace, which stores values under a base name plus coordinates along named
 * dimensions. unflatten splits flat keys such as timeout.live.de using the allowed values of each
 * dimension. A search strategy lists sets of dimensions to drop, in order, when the exact
 * coordinates hold no value.
 */
package com.ixvoza.application.util.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class PropertiesSpaceTest {

	static Set<String> set(String... values) {
		return new HashSet<String>(Arrays.asList(values));
	}

	@Test
	public void searchRelaxesDimensionsInTheStrategysOrder() {
		PropertiesSpace space = new PropertiesSpace(set("env", "site"));
		Map<String, String> flat = new HashMap<String, String>();
		flat.put("timeout", "10");
		flat.put("timeout.live", "20");
		flat.put("timeout.live.de", "30");
		flat.put("title.de", "Hallo");
		Map<String, Set<String>> ranges = new HashMap<String, Set<String>>();
		ranges.put("env", set("live", "test"));
		ranges.put("site", set("de", "uk"));
		// The ranges tell unflatten which key segments are dimension values: live and test for
		// env, de and uk for site.
		space.unflatten(flat, ranges);

		// The exact point is tried first, then without site, then without env, then without both.
		// Traces: timeout at live,uk misses exact and finds timeout.live, giving 20. title at
		// test,de finds title.de once env is dropped. timeout at test,uk reaches the bare key,
		// giving 10.
		PropertiesSpace.SearchStrategy strategy = space.new SearchStrategyBuilder().appendToSearchPath(set("site"))
				.appendToSearchPath(set("env")).appendToSearchPath(set("env", "site")).build();

		assertEquals("30", strategy.search("timeout", point(space, "live", "de")));
		assertEquals("20", strategy.search("timeout", point(space, "live", "uk")));
		assertEquals("Hallo", strategy.search("title", point(space, "test", "de")));
		assertEquals("10", strategy.search("timeout", point(space, "test", "uk")));
		assertNull(strategy.search("missing", point(space, "live", "de")));
	}

	static PropertiesSpace.CoOrdinates point(PropertiesSpace space, String env, String site) {
		PropertiesSpace.CoOrdinatesBuilder builder = space.new CoOrdinatesBuilder();
		builder.addCoordinate("env", env);
		builder.addCoordinate("site", site);
		return builder.build();
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownDimensionIsRejected() {
		// A dimension the space was not created with is rejected as soon as the coordinate is
		// added.
		new PropertiesSpace(set("env")).new CoOrdinatesBuilder().addCoordinate("region", "eu");
	}
}
