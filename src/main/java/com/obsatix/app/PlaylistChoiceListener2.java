package com.obsatix.app;

import android.content.DialogInterface;

final class PlaylistChoiceListener2 implements android.content.DialogInterface.OnMultiChoiceClickListener {

	PlaylistChoiceListener2(SongMenuListener songmenulistener) {
		menuListener = songmenulistener;
	}

	/**
	 * Records each toggle as "index,checked". The same pair is never added twice, but both
	 * "2,true" and "2,false" can be present.
	 */
	public void onClick(DialogInterface dialoginterface, int i, boolean flag) {
		if (!menuListener.selectedPlaylists.contains((new StringBuilder()).append(i).append(",").append(flag)
				.toString()))
			menuListener.selectedPlaylists.add((new StringBuilder()).append(i).append(",").append(flag).toString());
	}

	private final SongMenuListener menuListener;
}
