/*
 * Handles OK in the create dialog by checking the typed name and deriving a table key from it. If
 * no saved playlist has that key, it adds the name, creates the table, refreshes the list and
 * saves every name to settings as one comma-joined string.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Iterator;

class CreatePlaylistClickListener implements DialogInterface.OnClickListener{
    final AddPlaylistClickListener parent;
    CreatePlaylistClickListener(AddPlaylistClickListener addPlaylistClickListener)
    {
        parent = addPlaylistClickListener;
    }
    private String playlistKey;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str;
        str = parent.fragment.nameInput.getText().toString().trim();
        // Names are cut to eight characters after trimming, e.g. "My songs list" becomes "My
        // songs" with the key "Mysongs".
        if(str.length()>= 8)str = str.substring(0,8);
        // Allowed are letters, digits, underscores, whitespace, '*' and the character range in the
        // pattern, with no underscore at either end; a comma never passes, so the saved string
        // splits back cleanly.
        boolean isZhEnNumOk = str.matches("^(?!_)(?!.*?_$)[\\s*a-zA-Z0-9_\u4e00-\u9fa5]+$");
        playlistKey = str.replaceAll("[\\s*\\t\\n\\r]", "");
        if(str.length()>=1&&isZhEnNumOk)
        {
            if(parent.fragment.containsName(parent.fragment.playlists,playlistKey))
                Toast.makeText(parent.fragment.activity,"Listname is already exist",Toast.LENGTH_SHORT).show();
            else
            {
                parent.fragment.playlists.add(str);
                parent.fragment.playlistStore.createTable(playlistKey);
                parent.fragment.adapter.notifyDataSetChanged();
                dialog.cancel();
                Iterator iterator = parent.fragment.playlists.iterator();
                String data = "";

                while (iterator.hasNext()) {
                    // Every name is followed by a comma, so the string ends with one;
                    // loadPlaylists relies on split dropping that empty last piece.
                    data += iterator.next() + ",";
                }
                parent.fragment.settings.setPlaylist(data.trim(), parent.fragment.activity);
            }
        }
        else Toast.makeText(parent.fragment.activity,"Name illegal",Toast.LENGTH_SHORT).show();
    }
}
