/*
 * Closes the rename dialog by cancelling it for its negative button; the playlist stays unchanged.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RenameCancelListener implements DialogInterface.OnClickListener{
    final PlaylistMenuListener parent;
    RenameCancelListener(PlaylistMenuListener playlistMenuListener)
    {
        parent = playlistMenuListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
