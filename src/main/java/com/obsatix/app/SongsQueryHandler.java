/*
 * Receives the finished async query of the cache table and gives the cursor to its SongsAdapter.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SongsQueryHandler extends AsyncQueryHandler {
    final SongsAdapter adapter;

    public SongsQueryHandler(SongsAdapter adapter,
                             ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {

        // A null result keeps the old cursor; indices are refreshed before the swap so no bind
        // reads columns from the old cursor.
        if (c != null) {
            adapter.updateColumnIndices(c);
            adapter.changeCursor(c);

        }
    }
}
