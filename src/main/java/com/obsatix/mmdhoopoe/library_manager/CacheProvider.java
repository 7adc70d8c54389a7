/*
 * Serves CacheTable as a content provider on top of a CacheDbHelper, which onCreate builds before
 * any other call. Each successful write notifies observers of the URI the caller passed. query
 * registers its cursor on that same URI, so observers learn of changes made through it. Failures
 * are printed and show up as a null result or -1.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CacheProvider extends ContentProvider {

	private CacheDbHelper dbHelper ;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cnt = db.delete("CacheTable", selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A delete that matched no rows still notifies; only the -1 from a caught error does not.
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
		Uri rowUri = null;
		long id = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			id = db.insert("CacheTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id != -1) {
			this.getContext().getContentResolver().notifyChange(uri, null);

			// The row URI is CacheUris.baseUri plus "/" and the new id, for example ".../12" for
			// id 12.
			rowUri = Uri.parse(CacheUris.baseUri + "/" + id);
		}

		return rowUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new CacheDbHelper(this, this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			// The null column list returns every column, whatever the projection asks for.
			c = dbHelper.getReadableDatabase().query("CacheTable", null,
					selection, selectionArgs, null, null, sortOrder);
			if (c != null){

				// The wrapper keeps the cursor's behavior, and setNotificationUri on it passes
				// through to the wrapped cursor.
				c = new CursorWrapper(c);
				c.setNotificationUri(this.getContext().getContentResolver(),
						uri);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		int cnt = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cnt = db.update("CacheTable", values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cnt > 0)
			this.getContext().getContentResolver().notifyChange(uri, null);
		return cnt;
	}

}
