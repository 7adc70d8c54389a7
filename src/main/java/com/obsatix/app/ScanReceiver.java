/*
 * Reloads the adapter's song ids from its current cursor each time the fragment's
 * "scan_prepare_or_complete" broadcast arrives.
 */
package com.obsatix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatix.app.util.Logger;

class ScanReceiver extends BroadcastReceiver {
  final SongListFragment3 fragment;

  ScanReceiver(final SongListFragment3 fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(final Context context, final Intent intent) {
      // The receiver is registered in onCreate, but the adapter only exists after
      // onActivityCreated and may have no cursor yet, so an early broadcast is ignored.
      if (fragment.adapter != null && fragment.adapter.getCursor() != null) {
          Logger.logError("BBB", fragment.adapter.getCursor().getCount() + "simpleCursorAdapter.getCursor().getCount()");
          fragment.adapter.loadSongIds(fragment.adapter.getCursor());
      }
  }
}
