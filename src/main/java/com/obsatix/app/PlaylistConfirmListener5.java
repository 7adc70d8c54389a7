/*
 * On confirm, splits each recorded "index,checked" choice and passes the pair to the fragment's
 * playlist sync, in the order recorded.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistConfirmListener5 implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    PlaylistConfirmListener5(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Moves the shared cursor back to the tapped row, because the sync reads the song's
        // columns from the row under it.
        menu.cursor.moveToPosition(menu.position);
        for (int i = 0; i < menu.selectedPlaylists.size(); i++) {
            String[] choice = ((String) menu.selectedPlaylists.get(i)).split(",");
            HistoryFragment.syncToPlaylistStatic(menu.fragment, choice, menu.path, menu.cursor);
        }

    }
}
