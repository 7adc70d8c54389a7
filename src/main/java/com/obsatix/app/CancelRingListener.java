/*
 * Handles the ring type dialog's cancel button by doing nothing, so the chosen type is never
 * applied to the file.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelRingListener implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    CancelRingListener(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }


}
