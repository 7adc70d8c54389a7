package com.obsatix.app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Lookups use only entries; buckets also receives every value, keyed by the int.
 */
class StringIntHashMap implements StringIntMap {
	private final Map entries = new HashMap();
	private final HashBuckets buckets = new HashBuckets();

	public StringIntHashMap() {

	}

	public void put(String s, int i) {

		entries.put(s, i);
		buckets.put(i, s);

	}

	public int get(String s) {
		Object obj = entries.get(s);

		if (obj == null) {
			// -1 means absent, so a stored -1 cannot be told apart from a missing name.
			return 0xffffffff;
		} else {
			return ((Integer) obj).intValue();
		}
	}

}
