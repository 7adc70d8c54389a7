/*
 * Takes the async query result for the song list and installs it in the adapter; a null cursor is
 * ignored, so the old list stays.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SongQueryHandler4 extends AsyncQueryHandler
{

    final SongListAdapter3 owner;

    public SongQueryHandler4(SongListAdapter3 adapter, ContentResolver contentresolver)
    {
        super(contentresolver);
        this.owner = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        if(cursor != null)
        {
            owner.owner.loadSongIds(cursor);
            // The indices are set before changeCursor, which rebinds rows using them.
            SongListAdapter3.applyColumnIndices(owner, cursor);
            owner.changeCursor(cursor);
        }
    }


}
