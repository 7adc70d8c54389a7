package com.obsatix.app.util;

/**
 * Behaves as StringIntHashMap, adding only a private constant of 256.
 */
class SizedStringIntMap extends StringIntHashMap {
	private final int capacity= 1 << 8;
}
