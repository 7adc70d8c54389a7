/*
 * On delete confirm, sends a broadcast when the song being deleted is the one playing, then asks
 * the song list fragment to delete the file.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteSongListener2 implements DialogInterface.OnClickListener{


    final SongMenuListener5 menuListener;

    DeleteSongListener2(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // All three must hold: a service, local playback, and a play requested from this fragment;
        // otherwise the file is deleted with no broadcast.
        if(PlaybackController.service != null && PlaybackController.service.isLocalPlaying() && menuListener.fragment.playRequested)
        {
            String musicPath = PlaybackController.service.getLastInfo().getFilePath();
            Cursor cursor = (Cursor)menuListener.fragment.adapter.getItem(menuListener.position);
            int pathIndex = cursor.getColumnIndex("m_fpath");
            String path = cursor.getString(pathIndex);
            // A null path on either side counts as no match; on a match, the "last" broadcast is
            // chosen when the list has exactly one row, and the plain one otherwise.
            if(musicPath != null && path != null && path.equals(musicPath))
                if(menuListener.fragment.adapter.getCount() == 1)
                    menuListener.fragment.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
                else
                    menuListener.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));
        }
        // Runs whether or not a broadcast was sent.
        menuListener.fragment.deleteFile(menuListener.file, menuListener.position);
    }


}
