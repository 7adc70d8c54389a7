/*
 * Negative-button handler for the playlist picker; it does nothing, so the recorded toggles are
 * never applied.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class MultiCancelListener implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    MultiCancelListener(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
