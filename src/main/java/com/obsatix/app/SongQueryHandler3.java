/*
 * Handles the adapter's async query result. A non-null cursor rebuilds playOrder, recaches the
 * column indices, and replaces the adapter cursor. The cursor is then stored on the fragment and
 * given a CursorChangeObserver that reloads playOrder whenever the data later changes.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SongQueryHandler3 extends AsyncQueryHandler {
    final SongCursorAdapter3 owner;

    public SongQueryHandler3(SongCursorAdapter3 owner, ContentResolver cr) {
        super(cr);
        this.owner = owner;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {

            // load id of songs
            owner.loadSongIds(cursor);
            //cache column indexes, to optimize performance
            owner.cacheColumnIndices(cursor);
            owner.changeCursor(cursor);
            // The fragment's cursor field must be set before the observer is registered, because
            // the observer reloads ids from that field.
            owner.owner.cursor = cursor;
            //register observe to listen on cursor
            owner.owner.dataObserver = new CursorChangeObserver(this);
            owner.owner.cursor.registerDataSetObserver(owner.owner.dataObserver);

        }

    }

}
