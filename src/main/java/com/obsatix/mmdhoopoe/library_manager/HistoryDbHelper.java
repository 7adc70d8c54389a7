/*
 * Creates and versions "mmdh.db", which holds historyTable, the single table HistoryProvider uses.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class HistoryDbHelper extends SQLiteOpenHelper {

	final HistoryProvider provider;

	public HistoryDbHelper(HistoryProvider provider, Context context) {
		// Version 1. Any raise runs onUpgrade, which drops and recreates historyTable and so loses
		// its rows.
		super(context, "mmdh.db", null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		createTable(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		dropTable(db);
		createTable(db);
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS historyTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createTable(SQLiteDatabase db) {
		try {
			// m_sid and hp_timestamp are not null, so inserts must supply both or
			// HistoryProvider.insert returns null. Errors in this statement are only printed.
			StringBuilder sb = new StringBuilder(
					"create table historyTable "
							+ "(_id integer primary key autoincrement,"
							+ "m_sid integer not null,"
							+ "hp_songname varchar(20),"
							+ "hp_atist varchar(20),"
							+ "hp_album varchar(100),"
							+ "hp_lyricurl varchar(200)," + "hp_timestamp integer not null,"
							+ "hp_fpath varchar(200))");
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
