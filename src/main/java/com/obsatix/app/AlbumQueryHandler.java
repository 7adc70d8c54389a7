/*
 * Takes the async query result for an album's song list and installs it in the adapter; a null
 * cursor is ignored, so the old list stays.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class AlbumQueryHandler extends AsyncQueryHandler
{
    final AlbumSongListAdapter owner;

    public AlbumQueryHandler(AlbumSongListAdapter adapter, ContentResolver resolver)
    {
        super(resolver);
        this.owner = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor)
    {
        if(cursor != null)
        {
            owner.owner.cacheSongIds(cursor);
            // The indices are set before changeCursor, because changing the cursor rebinds rows
            // using them.
            AlbumSongListAdapter.applyColumnIndices(owner, cursor);
            owner.changeCursor(cursor);
        }
    }


}
