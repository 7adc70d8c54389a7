/*
 * Chained hash table from int keys to objects, starting with 20 buckets and a 0.75 load factor.
 * put grows it through rehash once the entry count reaches the threshold, which starts at 15.
 */
package com.obsatix.app.util;

class HashBuckets {
	private transient int count = 0;
	private float loadFactor;
	private transient HashEntry table[];
	private int threshold;

	public HashBuckets() {
		this(20);
	}

	private HashBuckets(int iniSize) {
		if (iniSize < 0)
			throw new IllegalArgumentException("Illegal Capacity: " + iniSize);
		if (iniSize == 0)
			iniSize = 1;
		
		loadFactor = 0.75f;
		table = new HashEntry[iniSize];
		threshold = (int) (iniSize * loadFactor);
	}

	/**
	 * Grows to 2n+1 buckets, for example 20 to 41 with threshold 30. Each entry moves to the head
	 * of its new chain, which reverses chain order.
	 */
	void rehash() {
		int oldSize = table.length;
		HashEntry oldTable[] = table;
		int newSize = oldSize * 2 + 1;
		HashEntry newTable[] = new HashEntry[newSize];
		this.threshold = (int) (newSize * loadFactor);
		this.table = newTable;

		for (; oldSize-- > 0;) {
			for (HashEntry he = oldTable[oldSize]; he != null;) {
				HashEntry temp = he.next;
				int newHash = (he.hash & 0x7fffffff) % newSize;
				he.next = newTable[newHash];
				newTable[newHash] = he;
				he = temp;
			}
		}
	}

	public void put(int hash, Object value) {
		HashEntry tab[] = table;
		// Masking clears the sign bit so the index is never negative: hash -5 becomes 2147483643,
		// which is index 3 in a 20-bucket table.
		int index = (hash & 0x7fffffff) % tab.length;

		for (HashEntry he = tab[index]; he != null; he = he.next) {
			if (he.hash == hash) {
				Object oldValue = he.value;
				he.value = value;
				Logger.logInfo("", "" + oldValue);
			}
		}

		if (count >= threshold) {
			rehash();
			tab = table;
			index = (hash & 0x7fffffff) % tab.length;
		}

		// A new head entry is added even when the loop above already replaced values with the same
		// hash.
		tab[index] = new HashEntry(hash, hash, value, tab[index]);
		count++;
	}
}
