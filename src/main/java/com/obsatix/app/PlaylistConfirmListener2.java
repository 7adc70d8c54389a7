/*
 * Applies the playlist dialog's selections by splitting each recorded "index,checked" entry and
 * passing it to the fragment's updatePlaylist with the song's path and row.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class PlaylistConfirmListener2 implements android.content.DialogInterface.OnClickListener {

	PlaylistConfirmListener2(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
		// The cursor is shared with the list adapter and may have moved, so it is put back on the
		// chosen row before updatePlaylist reads its columns.
		menuListener.cursor.moveToPosition(menuListener.position);
		for (int j = 0; j < menuListener.selectedPlaylists.size(); j++) {
			String entry = (String) menuListener.selectedPlaylists.get(j);
			String choice[] = entry.split(",");
			menuListener.fragment.updatePlaylist(choice, menuListener.path, menuListener.cursor);
		}

	}

	private final SongMenuListener menuListener;
}
