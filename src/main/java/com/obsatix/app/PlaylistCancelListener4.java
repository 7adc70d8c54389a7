package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistCancelListener4 implements DialogInterface.OnClickListener {
    PlaylistCancelListener4(SongMenuListener3 songmenulistener) {
        menu = songmenulistener;
    }

    /**
     * Does nothing; the dialog just closes.
     */
    public void onClick(DialogInterface dialogInterface, int i) {
    }

    final SongMenuListener3 menu;
}
