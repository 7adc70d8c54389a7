/*
 * Takes a message whose obj is a QueryRequest and gives its cursor to a song adapter that is held
 * only through a weak reference. The message is handled on this handler's thread, and any
 * exception from the cast or the adapter calls is printed and the message dropped.
 */
package com.obsatix.app;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class AdapterUpdateHandler extends Handler {

    WeakReference adapterRef = null;

    public AdapterUpdateHandler(SongCursorAdapter2 adapter) {
        adapterRef = new WeakReference(adapter);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {
            SongCursorAdapter2 adapter = (SongCursorAdapter2) adapterRef.get();
            Cursor cursor = ((QueryRequest) (msg.obj)).cursor;
            if (cursor != null) {

                // Song ids and column indices are refreshed before changeCursor, because swapping
                // the cursor makes the list rebind rows with the cached indices.
                adapter.loadSongIds(cursor);
                adapter.cacheColumnIndices(cursor);
                adapter.changeCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
