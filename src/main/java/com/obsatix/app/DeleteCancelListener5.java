/*
 * Negative-button handler for the delete dialog; it does nothing, so cancelling leaves the file
 * and its rows untouched.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class DeleteCancelListener5 implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    DeleteCancelListener5(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
