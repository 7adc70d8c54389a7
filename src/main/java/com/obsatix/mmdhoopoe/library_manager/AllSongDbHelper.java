/*
 * Creates and versions the SQLite file "mmdf.db", which holds one song table, AllSongTable;
 * AllSongProvider reads and writes it through this helper.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AllSongDbHelper extends SQLiteOpenHelper {

	final AllSongProvider provider;

	public AllSongDbHelper(AllSongProvider provider, Context context) {
		// Version 1. Raising it sends existing files through onUpgrade, which drops and recreates
		// the table, so every stored row is discarded.
		super(context, "mmdf.db", null, 1);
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

	/**
	 * SQL errors are only printed, so onCreate still returns normally if this statement fails.
	 */
	private void createTable(SQLiteDatabase db) {
		try {
			db.execSQL("create table AllSongTable("
					+ "_id integer primary key autoincrement,"
					+ "m_title varchar(20)," + "m_artist varchar(20),"
					+ "m_album varchar(10)," + "r_duration integer,"
					+ "m_fpath varchar(200)," + "m_lyrics_path varchar(200),"
					+ "m_pic_path varchar(200)," + "m_data_url varchar(400),"
					+ "m_custom_list varchar(400),"
					+ "m_favorite integer default 0," // 是否为收藏歌曲
					+ "_sysid integer," + "m_genres varchar(20) default unknown,"
					+ "download_id varchar(20))");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS AllSongTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
