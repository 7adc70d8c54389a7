package com.obsatix.app.util;

/**
 * Receives each song on the UI thread as soon as it is parsed, before the search finishes.
 */
public interface SearchCallback {
    void onSongFound(SongInfo song);
}
