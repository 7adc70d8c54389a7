package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * An AsyncQueryHandler used to asynchronously update the contents of the
 * adapter when the cursor changes.
 */
class CursorQueryHandler extends AsyncQueryHandler {

    final SongListAdapter4 adapter;
    
    public CursorQueryHandler(SongListAdapter4 adapter, ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    /**
     * A null result leaves the current cursor shown.
     */
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // if the cursor is null, bail
        if (cursor == null) {
            return;
        }
        
        adapter.owner.loadSongIds(cursor);
        // The column indices are cached before changeCursor so the rebind reads the new cursor's
        // positions. The owner sees the cursor before the adapter switches to it.
        adapter.cacheColumnIndices(cursor);
        adapter.changeCursor(cursor);
        
    }
}
