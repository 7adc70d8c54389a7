package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

/**
 * Delete confirmation for album songs; it tells the player before the file is removed.
 */
class ConfirmDeleteListener2 implements DialogInterface.OnClickListener{


    final SongMenuListener6 menuListener;

    ConfirmDeleteListener2(SongMenuListener6 songmenulistener1)
    {
        super();
        this.menuListener = songmenulistener1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {


        // Unlike the song list version, this does not check whether the service is playing, and it
        // never sends the "last" broadcast.
        if(PlaybackController.service != null)
        {

            String musicPath = PlaybackController.service.getLastInfo().getFilePath();
            Cursor c2 = (Cursor)menuListener.fragment.cursorAdapter.getItem(menuListener.position);
            int pathIndex2 = c2.getColumnIndex("m_fpath");
            String Path1 = c2.getString(pathIndex2);
            // The broadcast is sent only when the path of the row being deleted equals the path
            // the player last reported.
            if(musicPath != null && Path1 != null && Path1.equals(musicPath))
            {

                menuListener.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));
            }
        }
        // The delete always runs, whether or not a broadcast was sent.
        menuListener.fragment.deleteSong(menuListener.file, menuListener.position);

    }


}
