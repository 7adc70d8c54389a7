package com.obsatix.app;

import android.content.DialogInterface;

/** Collects playlist checkbox changes from the song-menu dialog. */
class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {
    final SongMenuClickListener owner;

    SelectionChangeListener(SongMenuClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id, boolean isChecked) {
        // Entries hold the item index and its new state; toggling one item on and then off
        // replaces its entry. Exact repeats are skipped.
        owner.selectedPlaylists.remove(id + "," + !isChecked);
        if (!owner.selectedPlaylists.contains(id + "," + isChecked)) {
            owner.selectedPlaylists.add(id + "," + isChecked);
        }
    }
}
