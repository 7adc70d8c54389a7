/*
 * Sets the song file as ringtone, notification or alarm sound when the ring-type dialog is
 * confirmed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingConfirmListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    RingConfirmListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // ringType is the index last picked in the dialog: 0 ringtone, 1 notification, 2 alarm;
        // SongOptionsListener sets it to 0 first, and any other value does nothing.
        switch (this.owner.fragment.ringType) {
            case 0:
                this.owner.fragment.setAsRingtone(this.owner.file);
                return;
            case 1:
                this.owner.fragment.setAsNotification(this.owner.file);
                return;
            case 2:
                this.owner.fragment.setAsAlarm(this.owner.file);
                return;
            default:
                return;
        }
    }
}
