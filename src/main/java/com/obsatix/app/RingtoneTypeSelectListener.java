package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Keeps the clicked radio index so the OK button can use it.
 */
class RingtoneTypeSelectListener implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneTypeSelectListener(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2) {
    parent.fragment.ringtoneType = p2;
  }
}
