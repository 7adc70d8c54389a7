/*
 * Receives the result of an asynchronous query and swaps it into the adapter it was built with.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

class ArtistQueryHandler extends AsyncQueryHandler {
    final SimpleCursorAdapter adapter;

    public ArtistQueryHandler(SimpleCursorAdapter adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override // android.content.AsyncQueryHandler
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // A null result is ignored and the adapter keeps its current cursor; changeCursor closes
        // the old cursor.
        if (cursor != null) {
            this.adapter.changeCursor(cursor);
        }
    }
}
