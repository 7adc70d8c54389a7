/*
 * Receives LyricTask's start notice and the lyric text, which is null when loading fails.
 */
package com.obsatix.app.util;

public interface LyricCallback {
	void onLyricStart();
	void onLyricLoaded(String lyric);
}
