package com.obsatix.app.util;

/**
 * Contract for storing and looking up int values by string name.
 */
interface StringIntMap {
	void put(String name, int value);
	int get(String name);
}
