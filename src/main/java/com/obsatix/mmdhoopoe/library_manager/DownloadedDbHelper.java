/*
 * Opens "mmdd.db" at version 1 and leaves the DownloadTable schema to DownloadedProvider's
 * createTable and dropTable.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DownloadedDbHelper extends SQLiteOpenHelper{

	final DownloadedProvider provider;

	public DownloadedDbHelper(DownloadedProvider provider) {
		// Takes the provider's context, so it must be built after the provider is attached, as it
		// is in the provider's onCreate.
		super(provider.getContext(), "mmdd.db", null, 1);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		provider.createTable(db);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Rebuilds unless both versions are 1; a move from 1 to 2 would drop every row.
		if(oldVersion!=1||newVersion!=1){
			provider.dropTable(db);
			provider.createTable(db);		
		}
	}


}
