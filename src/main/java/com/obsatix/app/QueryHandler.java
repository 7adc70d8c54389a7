/*
 * Runs list queries on the background looper it is built with and returns each result to the
 * requester. Every message carries a QueryRequest; the handler fills its cursor from query2 and
 * posts the same request to its replyHandler as message 0.
 */
package com.obsatix.app;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class QueryHandler extends Handler {
  final SongListFragment3 fragment;

  QueryHandler(final SongListFragment3 fragment, final Looper looper) {
    super(looper);
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(final Message msg) {
    super.handleMessage(msg);
    final QueryRequest request = (QueryRequest) msg.obj;
    Cursor cursor = null;

    // An exception leaves cursor null and the reply is still sent, so the reply handler must cope
    // with a null cursor.
    try {
      cursor = fragment.database.query2(request.table, request.columns, request.selection, request.selectionArgs, request.sortOrder);
    } catch (Exception e) {
    }

    request.cursor = cursor;
    final Message reply = request.replyHandler.obtainMessage(0);
    reply.obj = request;
    reply.sendToTarget();
  }
}
