/*
 * Negative button of the delete dialog built by SongMenuListener3. Clicking it only closes the
 * dialog, so nothing is deleted.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class DeleteCancelListener4 implements DialogInterface.OnClickListener {
    DeleteCancelListener4(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
    }

    final SongMenuListener3 menu;
}
