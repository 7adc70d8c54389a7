package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Cancel button of the ringtone type dialog; nothing is set.
 */
class RingtoneCancelListener2 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneCancelListener2(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2) {
  }
}
