/*
 * On confirm, applies every recorded playlist choice to the tapped song through
 * FavoritesFragment.addToPlaylists, in the order the choices were recorded.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class PlaylistConfirmListener4 implements DialogInterface.OnClickListener {
    PlaylistConfirmListener4(SongMenuListener3 menu) {
        this.menu = menu;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        // The cursor is shared with the list adapter, so it is moved back to the song's row before
        // its columns are copied.
        menu.cursor.moveToPosition(menu.position);
        for (int num = 0; num < menu.selectedPlaylists.size(); num++) {
            String[] strs = ((String) menu.selectedPlaylists.get(num)).split(",");
            menu.fragment.addToPlaylists(strs, menu.path, menu.cursor);
        }

    }

    final SongMenuListener3 menu;
}
