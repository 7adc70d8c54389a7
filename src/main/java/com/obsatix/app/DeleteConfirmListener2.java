/*
 * Handles the positive button of the delete dialog by handing the chosen file and its list
 * position to the fragment's deleteFile, which does all the work.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class DeleteConfirmListener2 implements android.content.DialogInterface.OnClickListener {

	DeleteConfirmListener2(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		menuListener.fragment.deleteFile(menuListener.file, menuListener.position);
	}

	private final SongMenuListener menuListener;
}
