package com.obsatix.search.tasks;

/**
 * Receives a resolved track as strings: URL, title, artist, size.
 */
public interface ResolveListener {

	void onTrackResolved(String... resolved);
}
