/*
 * On confirm of the playlist dialog, adds the chosen album song to each playlist entry that
 * MultiSelectListener recorded.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ConfirmMultiListener implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    ConfirmMultiListener(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Moved once, first, so every addToPlaylist call sees the cursor on the chosen song;
        // entries like "1,false" are passed on too, split into ["1", "false"].
        menuListener.cursor.moveToPosition(menuListener.position);
        int index = 0;
        for(; index < menuListener.selectedItems.size(); index++)
        {
            String entry = (String)menuListener.selectedItems.get(index);
            String items[] = entry.split(",");
            menuListener.fragment.addToPlaylist(items, menuListener.path, menuListener.cursor);
        }


    }


}
