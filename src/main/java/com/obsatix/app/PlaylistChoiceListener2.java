package com.obsatix.app;

import android.content.DialogInterface;

final class PlaylistChoiceListener2 implements android.content.DialogInterface.OnMultiChoiceClickListener {

	PlaylistChoiceListener2(SongMenuListener songmenulistener) {
		menuListener = songmenulistener;
	}

	/**
	 * Records each toggle as "index,checked"; the opposite state's entry goes, so each item keeps
	 * only its last state.
	 */
	public void onClick(DialogInterface dialoginterface, int i, boolean flag) {
		menuListener.selectedPlaylists.remove(i + "," + !flag);
		if (!menuListener.selectedPlaylists.contains((new StringBuilder()).append(i).append(",").append(flag)
				.toString()))
			menuListener.selectedPlaylists.add((new StringBuilder()).append(i).append(",").append(flag).toString());
	}

	private final SongMenuListener menuListener;
}
