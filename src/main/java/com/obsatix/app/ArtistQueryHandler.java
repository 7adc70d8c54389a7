package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Swaps in the new artist cursor; changeCursor closes the old one.
 */
class ArtistQueryHandler extends AsyncQueryHandler {
    final ArtistListAdapter adapter;

    public ArtistQueryHandler(ArtistListAdapter songListAdapter, ContentResolver cr) {
        super(cr);
        this.adapter = songListAdapter;
    }

    @Override // android.content.AsyncQueryHandler
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            this.adapter.changeCursor(cursor);
        }
    }
}
