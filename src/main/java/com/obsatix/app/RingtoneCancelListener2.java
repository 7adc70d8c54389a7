/*
 * Handles Cancel in the ringtone-type dialog by doing nothing; ringtoneType stays set on the
 * fragment but is not applied.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneCancelListener2 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneCancelListener2(final SongMenuListener2 parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
  }
}
