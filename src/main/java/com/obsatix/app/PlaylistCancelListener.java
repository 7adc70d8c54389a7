/*
 * Handles the playlist dialog's cancel button with no action, so the song is added to no playlist
 * and the toggles are dropped.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistCancelListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    PlaylistCancelListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
