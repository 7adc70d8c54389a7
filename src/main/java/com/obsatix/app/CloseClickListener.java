/*
 * Does nothing when its dialog button is pressed; the dialog closes itself, so the button only
 * dismisses it.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener{

    final SongMenuListener5 menuListener;

    CloseClickListener(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
    }


}
