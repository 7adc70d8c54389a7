/*
 * Negative button of the ringtone type dialog. It does nothing, so the system sounds are left
 * unchanged.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneCancelListener3 implements DialogInterface.OnClickListener {
    RingtoneCancelListener3(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    final SongMenuListener3 menu;
}
