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
    public void onClick(DialogInterface dialogInterface, int i, boolean z) {
        // The opposite state's entry goes, so each item keeps only its last state.
        this.owner.selectedItems.remove(i + "," + !z);
        if (!this.owner.selectedItems.contains(i + "," + z)) {
            this.owner.selectedItems.add(i + "," + z);
        }
    }
}
