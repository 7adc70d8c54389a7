/*
 * Creates and versions "mmdc.db", which holds the single CacheTable used by CacheProvider.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class CacheDbHelper extends SQLiteOpenHelper{

	final CacheProvider provider;

	public CacheDbHelper(CacheProvider provider,Context context) {
		// Version 2. A file made at version 1 goes through onUpgrade, which drops and recreates
		// CacheTable, so its rows are lost.
		super(context, "mmdc.db", null, 2);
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

	

	private void createTable(SQLiteDatabase db) {
		try
		{
			// fpath is not null, so an insert without it fails and CacheProvider.insert returns
			// null. Errors in this statement are only printed.
			db.execSQL("create table CacheTable("+
						"_id integer primary key autoincrement,"+
						"songname varchar(20),"+
						"atist varchar(20),"+
						"album varchar(10),"+
						"lyricurl varchar(200),"+
						"d_url varchar(400),"+
						"fpath varchar(200) not null,"+
						"d_duration integer," +
						"d_size integer," +
						"d_status integer," +
						"d_cachtime integer," +
						"m_sid varchar(20)"+
				") ");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	
	}

	private void dropTable(SQLiteDatabase db) {
		try {
			db.execSQL("DROP TABLE IF EXISTS CacheTable");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
}
