/*
 * Handles the ring-type dialog's cancel button with no action, so no sound is set from the song.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingCancelListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    RingCancelListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
