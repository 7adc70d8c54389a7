/*
 * Acts on the menu item chosen for the long-pressed row. Item 0 opens a rename dialog whose OK
 * goes to RenameConfirmListener, setting the fragment's dialogView and nameInput the same way
 * creation does. Item 1 deletes the playlist, and any other index does nothing.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Iterator;

class PlaylistMenuListener implements DialogInterface.OnClickListener {
    final PlaylistFragment fragment;
    /**
     * Captured when the menu opens; RenameConfirmListener reads it through its parent reference.
     */
    final int position;

    PlaylistMenuListener(PlaylistFragment playlistFragment, int p)
    {
        fragment = playlistFragment;
        position = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which)
        {
            case 0: fragment.dialogView = LayoutInflater.from(fragment.activity)
                    .inflate(R.layout.ms_createitem_view, (ViewGroup) fragment.getActivity().getWindow()
                            .getDecorView(), false);
                fragment.nameInput = (EditText)fragment.dialogView.findViewById(R.id.ms_creat_item);
                new AlertDialog.Builder(fragment.activity)
                        .setTitle("Rename")
                        .setView(fragment.dialogView)
                        .setPositiveButton(fragment.getString(R.string.dialog_btn_ok),
                                new RenameConfirmListener(PlaylistMenuListener.this))
                        .setNegativeButton(fragment.getString(R.string.dialog_btn_cancel),
                                new RenameCancelListener(PlaylistMenuListener.this)).create().show();
                break;
            // The table key is built from the stored name before that name is removed from the
            // list, e.g. "My songs" drops the table "Mysongs".
            case 1: fragment.playlistStore.dropTable(((String)fragment.playlists.get(position)).
                    replaceAll("[\\s*\\t\\n\\r]", ""));
                fragment.playlists.remove(position);
                Iterator iterator = fragment.playlists.iterator();
                String data = "";

                while (iterator.hasNext()) {
                    data += iterator.next() + ",";
                }
                // The remaining names are saved again; deleting the last one saves an empty
                // string, which loadPlaylists reads back as no playlists.
                fragment.settings.setPlaylist(data.trim(), fragment.activity);
                fragment.adapter.notifyDataSetChanged();
                break;
        }
    }
};
