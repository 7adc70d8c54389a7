/*
 * Receives the finished async genre query and hands the cursor to its GenresAdapter.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

class GenresQueryHandler extends AsyncQueryHandler {
    final GenresAdapter adapter;

    public GenresQueryHandler(GenresAdapter adapter,
                              ContentResolver resolver) {
        super(resolver);
        this.adapter = adapter;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor c) {

        // A null result is ignored and the old rows stay; changeCursor closes the previous cursor
        // when it swaps in the new one.
        if (c != null) {
            adapter.changeCursor(c);
        }
    }
}
