/*
 * Confirms deleting the song at the menu's position. If the local player is playing this very
 * file, it first broadcasts one of two actions: one when the song is the list's last remaining
 * row, another otherwise. Then it always calls the fragment's deleteSong, which removes the
 * database rows, the play-order entry and, if requested, the file.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteConfirmListener4 implements DialogInterface.OnClickListener {
    final SongMenuClickListener menu;

    DeleteConfirmListener4(SongMenuClickListener menuListener) {
        menu = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // fileReady is only true after a successful playIndex from this list.
        if (PlaybackController.service != null && PlaybackController.service.isLocalPlaying() && menu.outer.fileReady) {
            String playingPath = PlaybackController.service.getLastInfo().getFilePath();
            // The adapter item is read as a cursor on the menu's row, so the path compared below
            // is that song's own.
            Cursor cursor = (Cursor) menu.outer.adapter.getItem(menu.position);
            String path = cursor.getString(cursor.getColumnIndex("fpath"));
            if (playingPath != null && path != null && path.equals(playingPath)) {
                // A count of one means the song being removed is the only row left in the list.
                if (menu.outer.adapter.getCount() == 1) {
                    menu.outer.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
                } else {
                    menu.outer.getActivity().sendBroadcast(new Intent("delete.current.play"));
                }
            }
        }
        menu.outer.deleteSong(menu.file, menu.position);
    }
}
