/*
 * Dialog button listener whose click does nothing, so the button only closes the AlertDialog
 * through the dialog's standard dismissal.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelClickListener2 implements DialogInterface.OnClickListener {

	final SongMenuListener5 menu;

	CancelClickListener2(SongMenuListener5 menuListener) {
		this.menu = menuListener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int i) {
		// do nothing

	}

}
