/*
 * Stores the tapped radio item as the fragment's ringtoneType. The choice takes effect only when
 * RingtoneConfirmListener2 runs.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneChoiceListener implements DialogInterface.OnClickListener {
    RingtoneChoiceListener(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialog, int which) {
        menu.fragment.ringtoneType = which;
    }

    final SongMenuListener3 menu;
}
