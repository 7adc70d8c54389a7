package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records the last check state of each item, for example "2,true", replaced by "2,false" when
 * it is unchecked.
 */
class PlaylistChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final SongOptionsListener owner;

    PlaylistChoiceListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnMultiChoiceClickListener
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // The opposite state's entry goes, so each item keeps only its last state.
        this.owner.selectedItems.remove(which + "," + !isChecked);
        if (!this.owner.selectedItems.contains(which + "," + isChecked)) {
            this.owner.selectedItems.add(which + "," + isChecked);
        }
    }
}
