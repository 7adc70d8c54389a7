/*
 * Handles the OK button of the delete confirmation dialog by removing the chosen file's cache row
 * through the parent's fragment.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
	final DownloadMenuListener parent;
	ConfirmDeleteListener(DownloadMenuListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The fragment and path come from the DownloadMenuListener that built the dialog, so no
		// state is kept here.
		parent.fragment.deleteFromCache(parent.filePath);
	}
}
