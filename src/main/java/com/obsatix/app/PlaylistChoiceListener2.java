package com.obsatix.app;

import android.content.DialogInterface;

final class PlaylistChoiceListener2 implements android.content.DialogInterface.OnMultiChoiceClickListener {

	PlaylistChoiceListener2(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	/**
	 * Records each toggle as "index,checked"; the opposite state's entry goes, so each item keeps
	 * only its last state.
	 */
	public void onClick(DialogInterface dialoginterface, int i, boolean isChecked) {
		menuListener.selectedPlaylists.remove(i + "," + !isChecked);
		if (!menuListener.selectedPlaylists.contains((new StringBuilder()).append(i).append(",").append(isChecked)
				.toString()))
			menuListener.selectedPlaylists.add((new StringBuilder()).append(i).append(",").append(isChecked).toString());
	}

	private final SongMenuListener menuListener;
}
