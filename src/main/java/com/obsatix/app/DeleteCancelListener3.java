package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Cancel button of the delete dialog; nothing happens and the dialog closes.
 */
class DeleteCancelListener3 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  DeleteCancelListener3(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2) {
  }
}
