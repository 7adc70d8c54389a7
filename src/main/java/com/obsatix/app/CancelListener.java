/*
 * Handles the Cancel button of the delete confirmation dialog; its click runs nothing, so the
 * dialog only closes.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final DownloadMenuListener parent;
	CancelListener(DownloadMenuListener parent) {
		this.parent = parent;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}
	
}
