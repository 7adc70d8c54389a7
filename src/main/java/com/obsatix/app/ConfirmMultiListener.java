package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Positive button of the album add-to-playlist dialog.
 */
class ConfirmMultiListener implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    ConfirmMultiListener(SongMenuListener6 songmenulistener1)
    {
        super();
        this.menuListener = songmenulistener1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The row is selected first, because addToPlaylist reads the song from the cursor's
        // current row.
        menuListener.cursor.moveToPosition(menuListener.position);
        int index = 0;
        for(; index < menuListener.selectedItems.size(); index++)
        {
            String s = (String)menuListener.selectedItems.get(index);
            // Each entry has the form "index,checked", so items[0] is the playlist row and
            // items[1] is true or false.
            String items[] = s.split(",");
            menuListener.fragment.addToPlaylist(items, menuListener.path, menuListener.cursor);
        }


    }


}
