/*
 * Stores the item index picked in the ringtone type list in the fragment's ringtoneType, which
 * RingtoneConfirmListener reads when the dialog is confirmed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class RingtoneTypeListener implements android.content.DialogInterface.OnClickListener {

	RingtoneTypeListener(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		menuListener.fragment.ringtoneType = which;
	}

	private final SongMenuListener menuListener;
}
