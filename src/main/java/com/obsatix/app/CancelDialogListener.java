/*
 * Negative button of the song delete dialog. Its click does nothing beyond the dialog closing as
 * usual.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    CancelDialogListener(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
