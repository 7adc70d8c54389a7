/*
 * Negative button of the add-to-playlist dialog. Its click does nothing, so no selection is
 * applied to any list.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelDialogListener3 implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    CancelDialogListener3(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
