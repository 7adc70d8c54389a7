/*
 * Exposes AllSongTable as a content provider. onCreate builds the database helper, and each query,
 * insert, update and delete then works on that one table through it. Queries on the artist, album
 * and genre paths group rows by that column, giving one row per distinct value; any other URI
 * reads the table ungrouped. A successful write notifies observers of the calling URI, and
 * returned cursors are registered on that URI, so lists reload after changes. Database errors are
 * printed and reported as a null result or -1 rather than thrown.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.obsatix.app.util.Logger;

public class AllSongProvider extends ContentProvider {

	private SQLiteOpenHelper dbHelper ;

	/**
	 * Codes 1 to 3 choose the grouping column in query. Paths are registered under the authority
	 * of AllSongUris.baseUri, so the artist, album and genre URIs there match.
	 */
	private static final UriMatcher matcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		matcher.addURI(AllSongUris.baseUri.getAuthority(), "artist",
				1);
		matcher.addURI(AllSongUris.baseUri.getAuthority(), "album",
				2);
		matcher.addURI(AllSongUris.baseUri.getAuthority(), "genre",
				3);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int cnt = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cnt = db.delete("AllSongTable", selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies for any result except the -1 left by a caught error, including a delete that
		// removed no rows.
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
			id = db.insert("AllSongTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id != -1) {
			this.getContext().getContentResolver().notifyChange(uri, null);
			// For example, a new row with id 7 yields baseUri followed by "/7".
			rowUri = Uri.parse(AllSongUris.baseUri + "/" + id);
		}

		return rowUri;
	}

	@Override
	public boolean onCreate() {

		dbHelper = new AllSongDbHelper(this, this.getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;

		// Unmatched URIs, including baseUri itself, fall to the default case and read every row.
		switch (matcher.match(uri)) {
		case 1:
			try {
				SQLiteDatabase dbase = dbHelper.getReadableDatabase();
				// With m_artist as GROUP BY, all songs by one artist collapse into a single row.
				cursor = dbase.query("AllSongTable", projection, selection,
						selectionArgs, "m_artist", null, sortOrder);
				if (cursor != null)
					cursor.setNotificationUri(this.getContext()
							.getContentResolver(), uri);

			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 2:
			try {
				SQLiteDatabase dbase = dbHelper.getReadableDatabase();
				cursor = dbase.query("AllSongTable", projection, selection,
						selectionArgs, "m_album", null, sortOrder);
				if (cursor != null)
					cursor.setNotificationUri(this.getContext()
							.getContentResolver(), uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:

			try {
				SQLiteDatabase dbase = dbHelper.getReadableDatabase();
				cursor = dbase.query("AllSongTable", projection, selection,
						selectionArgs, "m_genres", null, sortOrder);
				if (cursor != null)
					cursor.setNotificationUri(this.getContext()
							.getContentResolver(), uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			
			try {
				SQLiteDatabase dbase = dbHelper.getReadableDatabase();
				cursor = dbase.query("AllSongTable", projection, selection,
						selectionArgs, null, null, sortOrder);
				Logger.logError("BBB", cursor.getCount()+"------------------");
				if (cursor != null)
					cursor.setNotificationUri(this.getContext()
							.getContentResolver(), uri);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int cnt = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cnt = db.update("AllSongTable", values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike delete, this notifies observers only when at least one row changed.
		if (cnt > 0)
			this.getContext().getContentResolver().notifyChange(uri, null);

		return cnt;
	}

}
