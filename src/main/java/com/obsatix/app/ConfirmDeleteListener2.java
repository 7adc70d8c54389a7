/*
 * On delete confirm, sends a broadcast if the song being deleted is the one the player last
 * played, then asks the album song fragment to delete the song.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class ConfirmDeleteListener2 implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    ConfirmDeleteListener2(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {


        // Without a service there is nothing to compare against, so the broadcast is skipped and
        // the delete still runs.
        if(PlaybackController.service != null)
        {

            String musicPath = PlaybackController.service.getLastInfo().getFilePath();
            Cursor cursor = (Cursor)menuListener.fragment.cursorAdapter.getItem(menuListener.position);
            int pathIndex = cursor.getColumnIndex("m_fpath");
            String path = cursor.getString(pathIndex);
            // The paths must match exactly; a null on either side skips the broadcast.
            if(musicPath != null && path != null && path.equals(musicPath))
            {

                menuListener.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));
            }
        }
        // Runs in every case, after any broadcast has been sent.
        menuListener.fragment.deleteSong(menuListener.file, menuListener.position);

    }


}
