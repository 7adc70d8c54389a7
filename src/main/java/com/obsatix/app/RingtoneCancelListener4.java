/*
 * Negative-button handler for the ringtone type picker; it does nothing, so all default sounds
 * stay unchanged.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneCancelListener4 implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    RingtoneCancelListener4(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
