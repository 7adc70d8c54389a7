/*
 * Name-to-int map backed by a HashMap; each put also stores the name in HashBuckets keyed by its
 * value.
 */
package com.obsatix.app.util;

import java.util.HashMap;
import java.util.Map;

class StringIntHashMap implements StringIntMap {
	private final Map entries = new HashMap();
	private final HashBuckets buckets = new HashBuckets();

	public StringIntHashMap() {

	}

	public void put(String name, int value) {

		entries.put(name, value);
		buckets.put(value, name);

	}

	/**
	 * An absent name returns -1, the same value as a stored -1.
	 */
	public int get(String name) {
		Object value = entries.get(name);

		if (value == null) {
			return 0xffffffff;
		} else {
			return ((Integer) value).intValue();
		}
	}

}
