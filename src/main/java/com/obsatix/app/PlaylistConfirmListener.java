/*
 * Adds the song to each playlist entry the user toggled, once the playlist dialog is confirmed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistConfirmListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    PlaylistConfirmListener(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }


    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        // The shared cursor is placed on the chosen song's row before it is passed on with each
        // entry.
        this.owner.cursor.moveToPosition(this.owner.position);
        for (int sel = 0; sel < this.owner.selectedItems.size(); sel++) {
            // Each entry is an "index,checked" string from PlaylistChoiceListener, such as
            // "2,true", and is split into those two parts; unchecked entries are passed on as
            // well.
            String item = (String) this.owner.selectedItems.get(sel);
            SongListFragment.addToPlaylist(this.owner.fragment, item.split(","), this.owner.path, this.owner.cursor);
        }
    }
}
