/*
 * Handles Cancel in the delete dialog by doing nothing, so the list row, songIds and the file all
 * stay as they were.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class DeleteCancelListener3 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  DeleteCancelListener3(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
  }
}
