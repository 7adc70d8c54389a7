/*
 * Exposes two SQLite tables through a ContentProvider: mdq holds one row per download task, and
 * mdqchild holds rows keyed by taskid. URIs map to codes 1 (all mdq rows), 2 (one mdq row by _id)
 * and 3 (mdqchild), and insert, query, update and delete each branch on that code. Writes to mdq
 * notify observers. Inserts into mdq and updates that set control start DownloadService. The four
 * CRUD methods catch their own exceptions and report failure as null or a count of 0 instead of
 * throwing.
 */
package com.obsatix.app.downloading;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.obsatix.app.util.Logger;

public class DownloadQueueProvider extends ContentProvider {

	private static final String AUTHORITY = AppInfo.packageName + ".mdq";
	private static final String CURSOR_DIR_TYPE = "vnd.android.cursor.dir/vnd."
			+ AUTHORITY;
	private static final String CURSOR_ITEM_TYPE = "vnd.android.cursor.item/vnd."
			+ AUTHORITY;
	/**
	 * Unmatched URIs give NO_MATCH (-1), which each method below rejects.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(
			UriMatcher.NO_MATCH);
	private SQLiteOpenHelper dbHelper = null;

	static {
		URI_MATCHER.addURI(AUTHORITY, "mdq", 1);
		// The # wildcard matches only a numeric segment, so mdq/abc matches nothing; path segment
		// 1 is the _id used by query, update and delete.
		URI_MATCHER.addURI(AUTHORITY, "mdq/#", 2);
		URI_MATCHER.addURI(AUTHORITY, "mdqchild", 3);
	}

	@Override
	public boolean onCreate() {
		boolean created = false;
		// Returns false if constructing the helper throws. dbHelper then stays null, so later
		// calls fail inside their try blocks and return null or 0.
		try {
			dbHelper = new DatabaseHelper(this);
			created = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return created;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		// Only codes 1 and 2 have a type; mdqchild and unknown URIs throw here, and nothing in
		// this method catches the exception.
		switch (URI_MATCHER.match(uri)) {
		case 1:
			type = CURSOR_DIR_TYPE;
			break;
		case 2:
			type = CURSOR_ITEM_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		return type;
	}

	/**
	 * Creates both tables in one pass. _id is the first column of each, so a cursor over all
	 * columns has _id at index 0.
	 */
	final void createTables(SQLiteDatabase db) {
		try {
			String sql = "CREATE TABLE mdq("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "uri TEXT, "
					+ "method INTEGER, "
					+ "hint TEXT, "
					+ "_data TEXT, "
					+ "mimetype TEXT, "
					+ "visibility INTEGER, "
					+ "control INTEGER, "
					+ "status INTEGER, "
					+ "numfailed INTEGER, "
					+ "lastmod BIGINT, "
					+ "total_bytes INTEGER, "
					+ "current_bytes INTEGER, "
					+ "etag TEXT, "
					+ "title TEXT, "
					+ "album TEXT, "
					+ "artist TEXT, "
					+ "lyric TEXT, "
					+ "scaned BOOLEAN, "
					+ "remsubtask INTEGER,"
					+ "subtask_to_one INTEGER,"
					+ "hand_paused INTEGER,"
					+ "firsturl text);";

			db.execSQL(sql);
			sql = "CREATE TABLE mdqchild("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "taskid INTEGER,"
					+ "childid INTEGER,"
					+ "original_start INTEGER,"
					+ "client_life INTEGER,"
					+ "startpos INTEGER,"
					+ "endpos INTEGER,"
					+ "final_status INTEGER"
					+ ");";
			db.execSQL(sql);
		} catch (SQLException e) {
			Logger.logError("demomusicplayer",
					"couldn't create table in downloads database");
			// Rethrown after logging so the caller sees that schema setup failed.
			throw e;
		}
	}

	/**
	 * IF EXISTS lets this run even when one or both tables are absent.
	 */
	final void dropTables(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS mdq");
			db.execSQL("DROP TABLE IF EXISTS mdqchild");
		} catch (SQLException e) {
			Logger.logError("demomusicplayer",
					"couldn't drop table in downloads database");
			throw e;
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri ret = null;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Only the mdq and mdqchild directory URIs accept inserts. An item URI such as mdq/5
			// throws, and the catch below turns that into a null result.
			if (URI_MATCHER.match(uri) != 1 && URI_MATCHER.match(uri) !=3) {
				Logger.logDebug((new StringBuilder())
						.append("calling insert on an unknown/invalid URI: ")
						.append(uri).toString());
				throw new IllegalArgumentException((new StringBuilder())
						.append("Unknown/Invalid URI ").append(uri).toString());
			}
			if (URI_MATCHER.match(uri) == 1) {
				Context context = getContext();
				context.startService(new Intent(context, DownloadService.class));
				long rowID = db.insert("mdq", null,
						values);
				// db.insert returns -1 on failure; row 7 yields DownloadQueue.CONTENT_URI + "/7".
				if (rowID != -1) {

					context.startService(new Intent(context,
							DownloadService.class));
					ret = Uri.parse(DownloadQueue.CONTENT_URI + "/" + rowID);
					context.getContentResolver().notifyChange(uri, null);
				} else {
					Logger.logDebug("couldn't insert into CommentListCache database");
				}
			}else
			{
				// The child row id is discarded, so an insert into mdqchild always returns null.
				db.insert("mdqchild", null,
						values);
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = null;
		}
		return ret;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor ret = null;
		try {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			switch (URI_MATCHER.match(uri)) {
			case 1:
				qb.setTables("mdq");
				break;
			case 2:
				qb.setTables("mdq");
				// For mdq/7 this adds _id=7, which SQLiteQueryBuilder ANDs with any caller
				// selection.
				qb.appendWhere("_id=");
				qb.appendWhere(uri.getPathSegments().get(1));
				break;
			case 3:
				qb.setTables("mdqchild");
				break;
			default:
				Logger.logVerbose((new StringBuilder())
						.append("querying unknown URI: ").append(uri)
						.toString());
				throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			ret = qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);

			// The wrapped cursor gets the request URI as its notification URI, so it sees changes
			// that notifyChange signals on that URI.
			if (ret != null)
				ret = new CursorWrapper(ret);
			if (ret != null) {
				ret.setNotificationUri(getContext().getContentResolver(), uri);
				Logger.logVerbose((new StringBuilder()).append(
						"created cursor ").append(ret).toString());
			} else {
				Logger.logVerbose("query failed in downloads database");
			}
		} catch (Exception e) {
			Logger.logErrorWithException("BBB", "", e);
			ret = null;
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		int count = 0;

		try {

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			boolean startService = false;
			switch (URI_MATCHER.match(uri)) {
			case 1:
			case 2:

				// A write that carries control starts DownloadService after the switch, even when
				// no row changes.
				if (values.getAsInteger("control") != null) {
					startService = true;
				}

				// For mdq/5 with where status=1, the clause becomes ( status=1 ) AND  ( _id = 5 ).
				// With a null where it is just ( _id = 5 ). The directory URI passes the caller's
				// where in parentheses, or an empty string.
				String myWhere = "";

				if (where != null) {

					switch (URI_MATCHER.match(uri)) {
					case 1:
						myWhere = "( " + where + " )";
						break;

					case 2:
						myWhere = "( " + where + " ) AND ";
						break;
					}
				}

				myWhere += (URI_MATCHER.match(uri) == 2) ? " ( "
						+ "_id" + " = "
						+ Long.parseLong(uri.getPathSegments().get(1))
						+ " ) " : "";

				// An empty ContentValues skips the write and leaves count at 0, but observers are
				// still notified.
				if (values.size() > 0) {

					count = db.update("mdq", values,
							myWhere, whereArgs);
				}
				getContext().getContentResolver().notifyChange(uri, null);
				break;
			case 3:
				// mdqchild updates send no change notification and never start the service.
				count = db.update("mdqchild", values,
						where, whereArgs);
				break;
			default:
				Logger.logDebug((new StringBuilder())
						.append("updating unknown/invalid URI: ").append(uri)
						.toString());
				throw new UnsupportedOperationException((new StringBuilder())
						.append("Cannot update URI: ").append(uri).toString());
			}

			if (startService) {
				Context context = getContext();
				context.startService(new Intent(context, DownloadService.class));
			}
		} catch (Exception e) {
			// Unknown URIs and database errors both end here with 0.
			count = 0;
		}

		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {

		int count = 0;

		try {

			SQLiteDatabase db = dbHelper.getWritableDatabase();

			// Only a single mdq row (code 2) or mdqchild rows can be deleted. The mdq directory
			// URI falls to default, whose exception is caught, so the method returns 0.
			switch (URI_MATCHER.match(uri)) {
			case 2:

				String myWhere = "";

				if (where != null) {
					myWhere = "( " + where + " ) AND ";
				}
				myWhere += " ( " + "_id"
						+ " = " + Long.parseLong(uri.getPathSegments().get(1))
						+ " ) ";
				// For example, mdq/9 with where status=200 deletes under ( status=200 ) AND  ( _id
				// = 9 ).
				count = db.delete("mdq", myWhere, whereArgs);

				break;
			case 3:
				count = db.delete("mdqchild", where, whereArgs);
				break;
			default:
				Logger.logDebug((new StringBuilder())
						.append("deleting unknown/invalid URI: ").append(uri)
						.toString());
				throw new UnsupportedOperationException((new StringBuilder())
						.append("Cannot delete URI: ").append(uri).toString());
			}

			// Both tables notify the queue content URI rather than the URI that was passed in.
			getContext().getContentResolver().notifyChange(
					DownloadQueue.CONTENT_URI, null);

		} catch (Exception e) {
			count = 0;
		}

		return count;
	}
}
