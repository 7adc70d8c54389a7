/*
 * Confirms a delete chosen from the song menu. If the service is playing locally, this screen
 * started playback, and the row's m_fpath equals the playing song's path, it first broadcasts
 * "delete.current.last.play" when the row is the list's only one, or "delete.current.play"
 * otherwise. Whatever the check finds, it then hands the file and position to the fragment's
 * deleteFile.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteFileListener2 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  DeleteFileListener2(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    if (PlaybackController.service != null && PlaybackController.service.isLocalPlaying() && parent.fragment.playbackStarted) {
      String currentSongFilePath = PlaybackController.service.getLastInfo().getFilePath();
      Cursor listCursor = (Cursor) parent.fragment.adapter.getItem(parent.position);
      String sf=listCursor.getString(listCursor.getColumnIndex("m_fpath"));
      // A null path on either side skips the broadcast, while the delete below still runs.
      if (currentSongFilePath != null && sf != null && sf.equals(currentSongFilePath)) {
        if (parent.fragment.adapter.getCount() == 1)
          parent.fragment.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
        else {
          parent.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));
        }

      }
    }
    parent.fragment.deleteFile(parent.file, parent.position);
  }
}
