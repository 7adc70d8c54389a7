/*
 * Stores the row the user ticks in a single-choice dialog on the fragment, where
 * ChoiceActionListener reads it on confirm.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ChoiceSelectListener implements DialogInterface.OnClickListener{


    final SongMenuListener5 menuListener;

    ChoiceSelectListener(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // A tick leaves the dialog open, so only the last tick counts.
        menuListener.fragment.lastPosition = i;
    }


}
