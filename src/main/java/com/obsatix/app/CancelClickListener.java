/*
 * Closes the create-playlist dialog for its negative button by cancelling it; no playlist state
 * changes.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener{
    final AddPlaylistClickListener parent;
    CancelClickListener(AddPlaylistClickListener addPlaylistClickListener)
    {
        parent = addPlaylistClickListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
