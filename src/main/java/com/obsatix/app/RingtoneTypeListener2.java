package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Applies the ringtone type chosen in the picker. The order 0, 1, 2 follows R.array.ring_types.
 */
class RingtoneTypeListener2 implements DialogInterface.OnClickListener {
    final SongMenuClickListener outer;

    RingtoneTypeListener2(SongMenuClickListener menuListener) {
        outer = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (outer.outer.ringtoneType) {
            case 0:
                outer.outer.setAsRingtone(outer.file);
                return;
            case 1:
                outer.outer.setAsNotification(outer.file);
                return;
            case 2:
                outer.outer.setAsAlarm(outer.file);
                return;
            default:
                return;
        }
    }
}
