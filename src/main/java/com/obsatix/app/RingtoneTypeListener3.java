/*
 * Stores the index of each row tapped in the picker on the fragment, where the OK handler reads it
 * later.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingtoneTypeListener3 implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    RingtoneTypeListener3(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        menu.fragment.selectedType = which;
    }
}
