/*
 * Handles OK in the rename dialog and checks the typed name as creation does. If no playlist has
 * the new key, it renames the table from the old key, replaces the name at the chosen position,
 * refreshes the list and saves all names to settings.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.widget.Toast;

import java.util.Iterator;

class RenameConfirmListener implements DialogInterface.OnClickListener{
    final PlaylistMenuListener parent;
    RenameConfirmListener(PlaylistMenuListener playlistMenuListener)
    {
        parent =  playlistMenuListener;
    }
    private String playlistKey;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String str;
        str = parent.fragment.nameInput.getText().toString().trim();
        if (str.length() >= 8) str = str.substring(0, 8);
        // Whitespace and '*' are not in this allowed set, so for an accepted name the key equals
        // the cut name.
        boolean isZhEnNumOk = str.matches("^(?!_)(?!.*?_$)[a-zA-Z0-9_\u4e00-\u9fa5]+$");
        playlistKey = str.replaceAll("[\\s*\\t\\n\\r]", "");
        if (str.length() >= 1 && isZhEnNumOk) {
            if (parent.fragment.containsName(parent.fragment.playlists, playlistKey))
                Toast.makeText(parent.fragment.activity, "Listname is already exist", Toast.LENGTH_SHORT).show();
            else {
                // The old key is read from the list before set replaces the name, e.g. renaming
                // "My songs" to "Mixtape" renames table "Mysongs" to "Mixtape".
                parent.fragment.playlistStore.renameTable(
                        ((String) parent.fragment.playlists.get(parent.position))
                                .replaceAll("[\\s*\\t\\n\\r]", ""), playlistKey);
                parent.fragment.playlists.set(parent.position, str);
                parent.fragment.adapter.notifyDataSetChanged();
                dialog.cancel();
                Iterator iterator = parent.fragment.playlists.iterator();
                String data = "";

                while (iterator.hasNext()) {
                    data += iterator.next() + ",";
                }
                parent.fragment.settings.setPlaylist(data.trim(), parent.fragment.activity);
            }
        }
        else Toast.makeText(parent.fragment.activity,"Name illegal",Toast.LENGTH_SHORT).show();
    }
}
