/*
 * Serves historyTable as a content provider through a HistoryDbHelper made in onCreate. Every call
 * acts on that one table whatever the URI. Successful writes notify observers of the calling URI,
 * and query cursors are registered on it. Caught errors are printed and come back as -1 or null.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class HistoryProvider extends ContentProvider {

	private SQLiteOpenHelper dbHelper ;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt = -1;
		try {
			

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// If no database is returned, cnt stays -1 and no notification goes out.
			if (db != null) {

				cnt = db.delete("historyTable", selection, selectionArgs);

			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		// A delete of zero rows still notifies; only -1 does not.
		if (cnt != -1)
			this.getContext().getContentResolver().notifyChange(uri, null);

		return cnt;
	}

	@Override
	public String getType(Uri uri) {
		
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri u = null;
		long id = -1;
		try {
			
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			id = db.insert("historyTable", null, values);

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id != -1) {
			this.getContext().getContentResolver().notifyChange(uri, null);
			// The row URI is HistoryUris.baseUri plus "/" and the id, for example ".../3" for id
			// 3.
			u = Uri.parse(HistoryUris.baseUri + "/" + id);

		}
	
		return u;
	}

	@Override
	public boolean onCreate() {
		
		dbHelper = new HistoryDbHelper(this, this.getContext());
	
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {

				SQLiteDatabase dbase = dbHelper.getReadableDatabase();

					// The null column list returns all columns, whatever projection is passed.
					cursor = dbase.query("historyTable", null, selection,
						selectionArgs, null, null, sortOrder);
				if (cursor != null)
					cursor.setNotificationUri(this.getContext()
							.getContentResolver(), uri);
				
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int cnt = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cnt = db.update("historyTable", values, selection, selectionArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies only when at least one row changed.
		if (cnt > 0)
			this.getContext().getContentResolver().notifyChange(uri, null);

		return cnt;
	}

}
