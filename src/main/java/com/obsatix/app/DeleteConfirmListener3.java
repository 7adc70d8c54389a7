/*
 * Confirms a song deletion from the favorites list. When the local player is playing and the row's
 * file path equals the playing track's path, it first broadcasts one of two actions; the "last"
 * action is used when the list holds a single row. It then hands the file and position to
 * FavoritesFragment.deleteSong.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class DeleteConfirmListener3 implements DialogInterface.OnClickListener {

	DeleteConfirmListener3(SongMenuListener3 menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(PlaybackController.service != null && PlaybackController.service.isLocalPlaying())
		{
			//如果正在播放状态，需要remove
			if(menu.fragment.playbackActive)
			{
				String playerPath = PlaybackController.service.getLastInfo().getFilePath();
				Cursor item = (Cursor)menu.fragment.songAdapter.getItem(menu.position);
				String path = item.getString(item.getColumnIndex("m_fpath"));
				if(playerPath!=null && path != null && path.equals(playerPath))
				{
					if(menu.fragment.songAdapter.getCount()== 1)
						menu.fragment.getActivity().sendBroadcast(new Intent("delete.current.last.play"));
					else
						menu.fragment.getActivity().sendBroadcast(new Intent("delete.current.play"));	
				}
			}
		}
		// The deletion runs whether or not a broadcast was sent.
		menu.fragment.deleteSong(menu.file, menu.position);
	}
	final SongMenuListener3 menu;
}
