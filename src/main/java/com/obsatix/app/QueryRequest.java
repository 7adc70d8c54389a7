package com.obsatix.app;

import android.database.Cursor;
import android.os.Handler;

/** One custom list query, run by QueryHandler and sent back with its cursor to replyHandler. */
class QueryRequest {
    String table;
    String[] columns;
    String selection;
    /**
     * Values bound in order to the ? placeholders in selection.
     */
    String[] selectionArgs;
    String sortOrder;
    Handler replyHandler;
    Cursor cursor;
}
