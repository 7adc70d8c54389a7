package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records every check toggle, including unchecks, for example "2,true" and then "2,false".
 */
class PlaylistChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SongOptionsListener owner;

    PlaylistChoiceListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public void onClick(DialogInterface dialogInterface, int i, boolean z) {
        // The contains check skips identical toggles, so checking the same item twice gives one
        // entry.
        if (!this.owner.selectedItems.contains(i + "," + z)) {
            this.owner.selectedItems.add(i + "," + z);
        }
    }
}
