/*
 * Records the ringtone picker's current radio choice in the fragment's ringtoneType. The OK
 * handler later reads that value to decide where the file goes.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneChoiceListener2 implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    RingtoneChoiceListener2(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menu.outer.ringtoneType = which;
    }
}
