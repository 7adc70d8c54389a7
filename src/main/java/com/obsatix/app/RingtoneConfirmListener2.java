/*
 * On confirm, applies the chosen ringtoneType to the menu's file: 0 ringtone, 1 notification, 2
 * alarm. The item order of R.array.ring_types must match these numbers.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneConfirmListener2 implements DialogInterface.OnClickListener {
    RingtoneConfirmListener2(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (menu.fragment.ringtoneType) {
            // Any other value does nothing.
            default:
                break;
            case 0:
                menu.fragment.setAsRingtone(menu.file);
                break;
            case 1:
                menu.fragment.setAsNotification(menu.file);
                break;
            case 2:
                menu.fragment.setAsAlarm(menu.file);
                break;
        }
    }

    final SongMenuListener3 menu;
}
