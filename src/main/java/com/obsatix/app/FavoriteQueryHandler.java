/*
 * Receives the asynchronous song query's result. When a cursor came back, it lets the fragment
 * load song ids, has the adapter bind its column indexes, and then swaps the cursor in. A null
 * cursor is ignored, so the old rows stay.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class FavoriteQueryHandler extends AsyncQueryHandler {
    final SongListAdapter2 outer;

    public FavoriteQueryHandler(SongListAdapter2 adapter, ContentResolver cr) {
        super(cr);
        outer = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            outer.fragment.loadSongIds(cursor);
            outer.bindColumns(cursor);
            outer.changeCursor(cursor);
        }
    }
}
