package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

/**
 * Confirms deletion. If the song being deleted is the one now playing, the player is told first.
 */
class DeleteConfirmListener4 implements DialogInterface.OnClickListener {
    final SongMenuClickListener outer;

    DeleteConfirmListener4(SongMenuClickListener menuListener) {
        outer = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // fileReady is only true after a successful playAt from this list.
        if (PlaybackController.service != null && PlaybackController.service.isLocalPlaying() && outer.outer.fileReady) {
            String playingPath = PlaybackController.service.getLastInfo().getFilePath();
            Cursor c = (Cursor) outer.outer.adapter.getItem(outer.position);
            String path = c.getString(c.getColumnIndex("fpath"));
            if (playingPath != null && path != null && path.equals(playingPath)) {
                // A separate broadcast is sent when it is the last row, since there is nothing
                // left to play next.
                if (outer.outer.adapter.getCount() == 1) {
                    outer.outer.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
                } else {
                    outer.outer.getActivity().sendBroadcast(new Intent("delete.current.play"));
                }
            }
        }
        // Deletion runs whether or not a broadcast was sent.
        outer.outer.deleteSong(outer.file, outer.position);
    }
}
