/*
 * OK handler of the ringtone picker. It reads the stored ringtoneType and sets the menu's file as
 * ringtone (0), notification (1) or alarm (2). Any other value does nothing.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneTypeListener2 implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    RingtoneTypeListener2(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (menu.outer.ringtoneType) {
            case 0:
                menu.outer.setAsRingtone(menu.file);
                return;
            case 1:
                menu.outer.setAsNotification(menu.file);
                return;
            case 2:
                menu.outer.setAsAlarm(menu.file);
                return;
            default:
                return;
        }
    }
}
