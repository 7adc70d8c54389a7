/*
 * Opens the SQLite file vdq.db at schema version 3 for DownloadQueueProvider, and hands table
 * creation and rebuilding back to that provider.
 */
package com.obsatix.app.downloading;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DatabaseHelper extends SQLiteOpenHelper {
    final DownloadQueueProvider provider;

    public DatabaseHelper(DownloadQueueProvider provider) {
        super(provider.getContext(), "vdq.db", null, 3);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        provider.createTables(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // newVersion is always 3 here, so any upgrade drops and recreates the tables and discards
        // the rows stored in them.
        if (oldVersion != 1 || newVersion != 1) {
            provider.dropTables(database);
            provider.createTables(database);
        }
    }
}
