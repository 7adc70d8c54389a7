/*
 * Receives the adapter's background song query and installs the result in the adapter.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class SongQueryHandler2 extends AsyncQueryHandler {

	final SongCursorAdapter adapter;

	public SongQueryHandler2(SongCursorAdapter songCursorAdapter, ContentResolver contentresolver) {
		super(contentresolver);
		adapter = songCursorAdapter;

	}

	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		// A null cursor is ignored. songIds and the column indices are set before changeCursor, so
		// rows bound for the new cursor use the right columns and ids.
		if (cursor != null) {
			adapter.fragment.storeSongIds(cursor);
			adapter.cacheColumnIndices(cursor);
			adapter.changeCursor(cursor);
		}
	}
}
