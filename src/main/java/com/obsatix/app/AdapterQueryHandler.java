/*
 * Runs content queries off the main thread and hands each finished cursor to the adapter's host
 * fragment via changeCursor, ignoring token and cookie.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class AdapterQueryHandler extends AsyncQueryHandler
{
	final DownloadCursorAdapter adapter;

	public AdapterQueryHandler(DownloadCursorAdapter adapter, ContentResolver cr)
	{
		super(cr);
		this.adapter = adapter;
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor)
	{
		adapter.host.changeCursor(cursor);
	}
}
