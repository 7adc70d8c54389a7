/*
 * Does nothing when clicked, so the delete dialog's negative button only closes the dialog and
 * deletes nothing.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class DeleteCancelListener2 implements android.content.DialogInterface.OnClickListener {

	DeleteCancelListener2(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialog, int which) {
	}

	private final SongMenuListener menuListener;
}
