/*
 * A HashMap that keeps a list of values for each key; addValue creates the list when a key gets
 * its first value.
 */
package com.ixvoza.application.util;

import java.util.HashMap;
import java.util.List;

public class MultiValueMap<K,V> extends HashMap<K, List<V>> {

	private static final long serialVersionUID = 1L;

	public void addValue(K key, V value) {
		List<V> values = get(key);
		if (values == null) {
			values = Lists.newArrayList();
			put(key, values);
		}
		values.add(value);
	}

}
