/*
 * Delivers the finished song query to the fragment and then to the adapter.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SongQueryHandler extends AsyncQueryHandler {
    final SongListAdapter adapter;

    public SongQueryHandler(SongListAdapter songListAdapter, ContentResolver cr) {
        super(cr);
        this.adapter = songListAdapter;
    }

    @Override // android.content.AsyncQueryHandler
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            // The fragment gets the cursor first; the column indexes are bound before changeCursor
            // redraws rows, so the redraw reads this cursor's columns. A null result leaves
            // everything as it was.
            this.adapter.fragment.onSongsLoaded(cursor);
            this.adapter.bindColumns(cursor);
            this.adapter.changeCursor(cursor);
        }
    }

}
