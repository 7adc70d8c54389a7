/*
 * Negative button of the ringtone-type picker. Its click does nothing, so no ringtone,
 * notification or alarm is set.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelDialogListener2 implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    CancelDialogListener2(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
