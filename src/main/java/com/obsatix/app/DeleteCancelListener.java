/*
 * Handles the delete dialog's cancel button with no action, so the dialog simply closes and the
 * song is left in place.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;
    DeleteCancelListener(SongOptionsListener optionsListener) {
        this.owner = optionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
