/*
 * Applies the ringtone type chosen in the picker to the menu's file: 0 sets it as the ringtone, 1
 * as the notification sound, 2 as the alarm, and any other value does nothing.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneTypeConfirmListener implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneTypeConfirmListener(final SongMenuListener2 parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    switch (parent.fragment.ringtoneType) {
      case 0:
        parent.fragment.setAsRingtone(parent.file);
        break;
      case 1:
        parent.fragment.setAsNotification(parent.file);
        break;
      case 2:
        parent.fragment.setAsAlarm(parent.file);
        break;
    }

  }
}
