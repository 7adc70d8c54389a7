/*
 * Runs when the user confirms deleting a song from SongListFragment. If the service is playing
 * locally and the fragment has started playback, it first compares the selected row's file path
 * with the path now playing and broadcasts a notice when they match. Then it asks the fragment to
 * delete the file at the listener's position.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final SongOptionsListener owner;

    DeleteConfirmListener(SongOptionsListener optionsListener) {
        this.owner = optionsListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        if (PlaybackController.service != null && PlaybackController.service.isLocalPlaying() && this.owner.fragment.playbackReady) {
            String playingPath = PlaybackController.service.getLastInfo().getFilePath();
            // The adapter's item is its cursor moved to the selected position.
            Cursor songCursor = (Cursor) this.owner.fragment.adapter.getItem(this.owner.position);
            String selectedPath = songCursor.getString(songCursor.getColumnIndex("m_fpath"));
            // Only when both paths are non-null and equal is the song being deleted the one now
            // playing.
            if (!(playingPath == null || selectedPath == null || !selectedPath.equals(playingPath))) {
                // With a single row left the broadcast reports that the last song is going;
                // otherwise a different action string is sent.
                if (this.owner.fragment.adapter.getCount() == 1) {
                    this.owner.fragment.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
                } else {
                    this.owner.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));
                }
            }
        }
        this.owner.fragment.deleteSong(this.owner.file, this.owner.position);
    }
}
