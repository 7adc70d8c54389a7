/*
 * SearchTask2 calls this once for each SongInfo it publishes.
 */
package com.obsatix.app.util;

public interface SearchListener {

	public void onResult(final SongInfo info);
}
