/*
 * Confirms a delete chosen from a history song's menu. Before anything is removed, it checks
 * whether the tapped row is the track the playback service is playing locally. If it is, it
 * broadcasts one of two intents, chosen by whether that row is the only one in the list. It then
 * hands the file and position to the fragment's delete routine.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteConfirmListener5 implements DialogInterface.OnClickListener {
    final SongMenuListener4 menu;

    DeleteConfirmListener5(SongMenuListener4 m) {
        menu = m;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (PlaybackController.service != null
                && PlaybackController.service.isLocalPlaying() && menu.fragment.playing) {
            String curPath = PlaybackController.service.getLastInfo().getFilePath();
            Cursor c = (Cursor) menu.fragment.adapter.getItem(menu.position);
            String lastPath = c.getString(c
                    .getColumnIndex("hp_fpath"));
            // Paths are compared as strings; a null on either side skips the broadcast, but the
            // delete below still runs.
            if (curPath != null && lastPath != null
                    && lastPath.equals(curPath)) {
                // A count of one means the playing track is also the last row left in the history
                // list.
                if (menu.fragment.adapter.getCount() == 1)
                    menu.fragment.getActivity().sendBroadcast(
                            new Intent(
                                    "delete.current.last.play"));
                else
                    menu.fragment.getActivity().sendBroadcast(
                            new Intent(
                                    "delete.current.play"));
            }
        }
        menu.fragment.deleteFile(menu.file, menu.position);
    }
}
