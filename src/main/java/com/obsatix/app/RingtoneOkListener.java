/*
 * On OK, applies the picker's type to the menu's file: 0 sets it as the ringtone, 1 as the
 * notification sound, 2 as the alarm, and any other value does nothing.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneOkListener implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    RingtoneOkListener(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (menu.fragment.selectedType) {
            case 0:
                menu.fragment.setAsRingtone(menu.file);
                break;
            case 1:
                menu.fragment.setAsNotification(menu.file);
                break;
            case 2:
                menu.fragment.setAsAlarm(menu.file);
                break;
            default:
                break;
        }

    }
}
