/*
 * Does nothing when clicked, so the ringtone dialog's cancel button only closes it and leaves
 * every sound setting unchanged.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class RingtoneCancelListener implements android.content.DialogInterface.OnClickListener {

	RingtoneCancelListener(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	private final SongMenuListener menuListener;
}
