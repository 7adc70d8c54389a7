/*
 * Negative button of the playlist dialog. It does nothing, so the recorded selections are never
 * applied.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistCancelListener4 implements DialogInterface.OnClickListener {
    PlaylistCancelListener4(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }

    final SongMenuListener3 menu;
}
