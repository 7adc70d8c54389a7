/*
 * Records each tick or untick in the playlist dialog as an "index,checked" string in
 * SongMenuListener3.selectedPlaylists, which PlaylistConfirmListener4 reads on confirm.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistChoiceListener3 implements DialogInterface.OnMultiChoiceClickListener {
    PlaylistChoiceListener3(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        // Keeps each index's last state only ("1,true" or "1,false"); only true entries insert.
        menu.selectedPlaylists.remove(i + "," + !isChecked);
        // For example, ticking and then unticking item 2 leaves only "2,false".
        if (!menu.selectedPlaylists.contains((new StringBuilder(String.valueOf(i))).append(",").append(isChecked).toString())) {
            menu.selectedPlaylists.add((new StringBuilder(String.valueOf(i))).append(",").append(isChecked).toString());
        }
    }

    final SongMenuListener3 menu;
}
