/*
 * Keeps each user-made song list in its own SQLite table, reached through a CustomListDbHelper
 * rather than a content provider. Table-level calls take the bare list name, prefix "a", quote it
 * and close the database when done. Row-level calls take the prefixed name and pass it through
 * key. All lists share one notification URI, so a change to any list notifies observers of every
 * list's cursor. Errors are printed and swallowed.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obsatix.app.util.Logger;

import java.util.Arrays;

public class CustomListStore {

	Context context;
	private static final Uri notifyUri=Uri.parse("content://customlist");
	private final CustomListDbHelper helper;
	public CustomListStore(Context context) {
		this.context=context;
		helper=new CustomListDbHelper(this,context);
	}

	public void createTable(String table) {
		// Quoting lets the name hold any characters. Embedded double quotes are doubled, so the
		// list x"y becomes the identifier "ax""y".
		String tableName = quoteIdentifier("a" + table);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Each list table repeats the song columns of AllSongTable and adds a required m_sid
			// column.
			db.execSQL("create table "
					+ tableName
					+ "("
					+ "_id integer primary key autoincrement,"
					+ "m_sid integer not null ,"
					+ "m_title varchar(20),"
					+ "m_artist varchar(20),"
					+ "m_album varchar(10),"
					+ "r_duration integer,"
					+ "m_fpath varchar(200),"
					+ "m_lyrics_path varchar(200),"
					+ "m_pic_path varchar(200)," + "m_data_url varchar(400),"
					+ "m_custom_list varchar(400),"
					+ "m_favorite integer default 0," // 是否为收藏歌曲
					+ "_sysid integer," + "m_genres varchar(20),"
					+ "download_id varchar(20))");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Because the database is closed here, the next helper call opens it again.
			if (db != null)
				db.close();
		}
	}

	public void dropTable(String name) {
		String tableName = quoteIdentifier("a" + name);
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + tableName);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Only SQLException is caught, so any other exception propagates; finally still closes the
	 * database.
	 */
	public void renameTable(String oldname, String newname) {
		SQLiteDatabase db = null;
		try {
			String tonew = quoteIdentifier("a" + newname);
			String old = quoteIdentifier("a" + oldname);
			db = helper.getWritableDatabase();
			db.execSQL("alter table " + old + " rename to " + tonew);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * The table name is the full name ("a" plus the list name), without quoting; blanks and '*'
	 * are dropped from it as createTable's callers drop them from the key. Projection is ignored.
	 */
	public Cursor query2(String table,String[] projection, String selection, String[] selectionArgs,
			String orders) {
		Logger.logInfo("", ""+Arrays.toString(projection));
		Cursor cursor = null;
		
		try{
			cursor=helper.getReadableDatabase().query(key(table), null, selection, selectionArgs, null, null, orders);
			if (cursor != null)
				cursor.setNotificationUri(context.getContentResolver(), notifyUri);
		}catch(Exception e){
			e.printStackTrace();
		}
		return cursor;
	}

	public void insert2(String table,ContentValues values) {
		long id=-1;
		try {
			id= helper.getWritableDatabase().insert(key(table), null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (id != -1) {

			context.getContentResolver().notifyChange(notifyUri, null);
		}

	}

	public void update2(String table,ContentValues values, String selection, String[] selectionArgs) {
		int cnt = -1;
		try {
			cnt = helper.getWritableDatabase().update(key(table), values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cnt > 0)
			context.getContentResolver().notifyChange(notifyUri, null);

	}

	public void delete2(String table,String selection, String[] selectionArgs) {
		int cnt = -1;
		try {
			cnt = helper.getWritableDatabase().delete(key(table), selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies even when no row matched, since only the -1 left by a caught error suppresses
		// it; update2 needs at least one changed row.
		if (cnt != -1)
			context.getContentResolver().notifyChange(notifyUri, null);
	}

	public void close(){
		// getWritableDatabase opens the database if needed, so this call may open it only to close
		// it.
		SQLiteDatabase db=helper.getWritableDatabase();
		if(db!=null){
			db.close();
		}
	}

	/** A list's table as created: menus name it "a" plus the display name, blanks and all. */
	private static String key(String table) {
		// Removes every whitespace character and every '*'; for example, "aMy Songs*" becomes
		// "aMySongs".
		return table == null ? null : table.replaceAll("[\\s*]", "");
	}

	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}
}
