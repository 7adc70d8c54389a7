/*
 * Stores the ring-type dialog item the user picks on the fragment, where RingConfirmListener reads
 * it on confirm.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingTypeChoiceListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    RingTypeChoiceListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.owner.fragment.ringType = which;
    }
}
