package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Stores the clicked ring type row on the fragment, so the confirm button can read it later.
 */
class RingTypeSelectListener implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    RingTypeSelectListener(SongMenuListener6 songmenulistener1)
    {
        super();
        this.menuListener = songmenulistener1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The ring type choice, a value from 0 to 2.
        menuListener.fragment.ringtoneType = i;
    }

}
