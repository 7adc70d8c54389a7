/*
 * Replays every entry gathered in selectedPlaylists through the owner's updatePlaylists, splitting
 * each entry into its item index and checked state and passing the song path and cursor with it.
 */
package com.obsatix.app;

import android.content.DialogInterface;

/** Applies every selected playlist membership change when the menu dialog is confirmed. */
class BatchApplyClickListener implements DialogInterface.OnClickListener {
    final SongMenuClickListener owner;

    BatchApplyClickListener(SongMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Moves the shared cursor back to the menu's song row before the updates read it.
        owner.cursor.moveToPosition(owner.position);
        for (int index = 0; index < owner.selectedPlaylists.size(); index++) {
            String[] selection = ((String) owner.selectedPlaylists.get(index)).split(",");
            owner.outer.updatePlaylists(selection, owner.path, owner.cursor);
        }
    }
}
