/*
 * Stores the index of the tapped radio item as the fragment's ringtoneType, which the OK listener
 * reads later.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneTypeSelectListener implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneTypeSelectListener(final SongMenuListener2 parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    parent.fragment.ringtoneType = which;
  }
}
