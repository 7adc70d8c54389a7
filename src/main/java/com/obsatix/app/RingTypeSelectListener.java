/*
 * Stores the ring type the user ticks on the fragment, where RingTypeConfirmListener applies it.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingTypeSelectListener implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    RingTypeSelectListener(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    /**
     * A tick leaves the dialog open, so the last tick before confirm wins.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The ring type choice, a value from 0 to 2.
        menuListener.fragment.ringtoneType = which;
    }

}
