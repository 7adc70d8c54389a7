/*
 * Serves DownloadTable as a content provider. onCreate builds a DownloadedDbHelper, which calls
 * back into createTable and dropTable here to make or rebuild the schema. Every call works on that
 * one table whatever the URI. After a successful write it notifies observers of the calling URI,
 * and query cursors are registered on that URI. Errors are printed and reported as a null Uri, a
 * null cursor or -1.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obsatix.app.downloading.AppInfo;

public class DownloadedProvider extends ContentProvider {

	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);
	private static final String authority = AppInfo.packageName
			+ ".DownloadedProvider";
	static {
		matcher.addURI(authority, "DownloadTable", 1);
	}
	private SQLiteOpenHelper dbHelper = null;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int effects = -1;
		try {

			effects = dbHelper.getWritableDatabase().delete("DownloadTable",
					selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A delete of zero rows still notifies; only the -1 left by a caught error does not.
		if (effects != -1)
			this.getContext().getContentResolver().notifyChange(uri, null);
		return effects;
	}

	@Override
	public String getType(Uri uri) {

		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = -1;
		Uri rowUri = null;
		try {
			id = dbHelper.getWritableDatabase().insert("DownloadTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (id != -1) {
			this.getContext().getContentResolver().notifyChange(uri, null);
			// The row URI is DownloadedUris.baseUri plus "/" and the new id.
			rowUri = Uri.parse(DownloadedUris.baseUri + "/" + id);
		}

		return rowUri;
	}

	@Override
	public boolean onCreate() {

		dbHelper = new DownloadedDbHelper(this);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		Cursor c = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// The null projection returns every column.
			c = db.query("DownloadTable", null, selection, selectionArgs, null, null,
					sortOrder);
			if (c != null) {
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
		int effect = -1;
		try {

			effect = dbHelper.getWritableDatabase().update("DownloadTable",
					values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies only when at least one row changed.
		if (effect > 0) {
			this.getContext().getContentResolver().notifyChange(uri, null);
		}
		return effect;
	}

	/**
	 * Package-private so that DownloadedDbHelper can call it from onCreate and onUpgrade. fpath
	 * and m_sid are both not null, so an insert lacking either fails and insert returns null.
	 */
	final void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("create table DownloadTable("
					+ "_id integer primary key autoincrement,"
					+ "songname varchar(20)," + "atist varchar(20),"
					+ "album varchar(10)," + "lyricurl varchar(200),"
					+ "d_url varchar(400)," + "fpath varchar(200) not null,"
					+ "d_duration integer ," + "d_size integer,"
					+ "d_status integer,"
					+ "d_cachtime integer,"
					+ "m_sid varchar(20) not null" + ") ");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXSITS DownloadTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
