package com.obsatix.app.util;

/**
 * Receives each song on the UI thread as soon as it is parsed, before the search finishes.
 */
public interface SearchCallback {
    void onSongFound(SongInfo song);

    /** Called once on the UI thread when the search ends, with the task's result. */
    void onSearchFinished(int result);
}
