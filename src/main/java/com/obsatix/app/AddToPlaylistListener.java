/*
 * Adds the song picked from a menu to each playlist entry recorded in a multi-choice dialog, once
 * the dialog's confirm button is pressed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class AddToPlaylistListener implements DialogInterface.OnClickListener{


    final SongMenuListener5 menuListener;

    AddToPlaylistListener(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The cursor is moved once, before the loop, so every addToPlaylist call gets it on the
        // chosen song; an entry such as "2,true" is split into ["2", "true"].
        menuListener.cursor.moveToPosition(menuListener.position);
        int index = 0;
        for(; index < menuListener.selectedPlaylists.size(); index++)
        {
            String entry = (String)menuListener.selectedPlaylists.get(index);
            String items[] = entry.split(",");
            menuListener.fragment.addToPlaylist(items, menuListener.path, menuListener.cursor);
        }
    }


}
