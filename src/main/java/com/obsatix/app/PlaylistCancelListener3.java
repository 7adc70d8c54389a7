/*
 * Handles Cancel in the playlist dialog by doing nothing, so none of the pending choices are
 * applied.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistCancelListener3 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  PlaylistCancelListener3(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
  }
}
