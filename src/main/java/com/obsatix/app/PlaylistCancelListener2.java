/*
 * Does nothing when clicked, so the playlist dialog's cancel button only closes it and the
 * collected selections are never applied.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class PlaylistCancelListener2 implements android.content.DialogInterface.OnClickListener {

	PlaylistCancelListener2(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialoginterface, int i) {
	}

	private final SongMenuListener menuListener;
}
