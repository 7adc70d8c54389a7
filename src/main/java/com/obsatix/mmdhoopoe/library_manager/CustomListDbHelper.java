package com.obsatix.mmdhoopoe.library_manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens mmdl.db (version 1), the database holding one table per custom list. */
final class CustomListDbHelper extends SQLiteOpenHelper {

	public CustomListDbHelper(CustomListStore store, Context context) {
		// Raising the version to 2 would call onUpgrade, which migrates nothing.
		super(context, "mmdl.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// No fixed schema: CustomListStore.createTable adds a table for each list the user makes.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
