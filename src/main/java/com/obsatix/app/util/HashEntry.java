package com.obsatix.app.util;

/**
 * Node of a HashBuckets chain; the hashCode argument is only logged, never stored.
 */
class HashEntry {
	final int hash;
	Object value;
	HashEntry next;

	HashEntry(int hash, int hashCode, Object value, HashEntry next) {
		Logger.logInfo("", "" + hashCode);
		this.hash = hash;
		this.value = value;
		this.next = next;
	}

}
