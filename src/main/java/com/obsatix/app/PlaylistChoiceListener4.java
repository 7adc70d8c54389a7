package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each toggle as "index,checked"; the same pair is kept only once.
 */
class PlaylistChoiceListener4 implements
        DialogInterface.OnMultiChoiceClickListener {
    final SongMenuListener4 menu;

    PlaylistChoiceListener4(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Ticking and then unticking leaves both entries, and both are applied in that order.
        if (!menu.selectedPaths.contains(which + "," + isChecked))
            menu.selectedPaths.add(which + "," + isChecked);

    }
}
