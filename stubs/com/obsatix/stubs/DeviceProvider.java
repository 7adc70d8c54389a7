// Stand-in for the device's own content providers (the media store, the contacts): plain tables, no media scanning.
package com.obsatix.stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for a device's own content providers (the media store, the contacts) that the host
 * registers where the device has none: a plain table a path (content://media/external/audio/media
 * is table external_audio_media), columns made as they are first named, rows given back by _id.
 */
public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// The tables live in memory and go with the provider, unlike the device's stores, which
		// keep rows on disk.
		db = SQLiteDatabase.create(null);
		return true;
	}

	/** The table of a Uri: its path without a trailing row id. */
	private String table(Uri uri) {
		List<String> parts = new ArrayList<>(uri.getPathSegments());
		if (!parts.isEmpty() && parts.get(parts.size() - 1).matches("\\d+")) {
			parts.remove(parts.size() - 1);
		}
		String name = parts.isEmpty() ? "root" : String.join("_", parts);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
		return name;
	}

	private void columns(String table, Iterable<String> names) {
		// table_info, not a cached "SELECT *" whose column names go stale after ALTER TABLE
		Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		List<String> have = new ArrayList<>();
		while (c.moveToNext()) {
			have.add(c.getString(c.getColumnIndexOrThrow("name")));
		}
		c.close();
		for (String name : names) {
			if (name.matches("\\w+") && !have.contains(name)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + name);
				have.add(name);
			}
		}
	}

	/** The Uri's row id, or null when it names none. */
	private static String id(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && last.matches("\\d+") ? last : null;
	}

	/** The selection narrowed to the Uri's row id, when it names one (bound by args). */
	private static String where(Uri uri, String selection) {
		if (id(uri) == null) {
			return selection;
		}
		return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	/** The selection's arguments, then the Uri's row id when it names one. */
	private static String[] args(Uri uri, String[] selectionArgs) {
		if (id(uri) == null) {
			return selectionArgs;
		}
		List<String> all = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
		all.add(id(uri));
		return all.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String table = table(uri);
		if (projection != null) {
			columns(table, List.of(projection));
		}
		List<String> named = new ArrayList<>();
		if (selection != null) {
			for (String word : selection.split("[^\\w]+")) {
				if (word.matches("[a-z_]+")
						&& !List.of("and", "or", "is", "not", "null", "like", "in").contains(word)) {
					named.add(word);
				}
			}
		}
		columns(table, named);
		Cursor c = db.query(table, projection, where(uri, selection), args(uri, selectionArgs), null, null,
				sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		columns(table, values.keySet());
		long id = db.insert(table, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		columns(table, values.keySet());
		int n = db.update(table, values, where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return n;
	}

	@Override
	public String getType(Uri uri) {
		// No Uri has a MIME type in this stub, unlike the device's media store, which gives one
		// for its tables and rows.
		return null;
	}
}
