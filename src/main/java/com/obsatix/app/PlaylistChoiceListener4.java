package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each toggle as "index,checked"; each index keeps only its last state.
 */
class PlaylistChoiceListener4 implements
        DialogInterface.OnMultiChoiceClickListener {
    final SongMenuListener4 menu;

    PlaylistChoiceListener4(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Unticking replaces the ticked entry, and ticking again replaces the unticked one.
        menu.selectedPlaylists.remove(which + "," + !isChecked);
        if (!menu.selectedPlaylists.contains(which + "," + isChecked))
            menu.selectedPlaylists.add(which + "," + isChecked);

    }
}
