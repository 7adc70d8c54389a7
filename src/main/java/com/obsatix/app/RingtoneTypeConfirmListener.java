package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Applies the chosen type. The values 0, 1 and 2 must follow the order of R.array.ring_types:
 * ringtone, notification, alarm.
 */
class RingtoneTypeConfirmListener implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  RingtoneTypeConfirmListener(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2) {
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
