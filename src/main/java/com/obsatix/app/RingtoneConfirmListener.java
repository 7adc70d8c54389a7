/*
 * Applies the ringtone dialog's choice: the type stored in the fragment decides whether the file
 * becomes the alarm, ringtone or notification sound.
 */
package com.obsatix.app;

import android.content.DialogInterface;

final class RingtoneConfirmListener implements android.content.DialogInterface.OnClickListener {

	RingtoneConfirmListener(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onClick(DialogInterface dialog, int which) {
		// ringtoneType holds the chosen item index: 0 ringtone, 1 notification, 2 alarm; any other
		// value does nothing.
		switch (menuListener.fragment.ringtoneType) {
		case 2:
			menuListener.fragment.setAsAlarm(menuListener.file);
			break;
		case 0:
			menuListener.fragment.setAsRingtone(menuListener.file);
			break;
		case 1:
			menuListener.fragment.setAsNotification(menuListener.file);
			break;
		}
	}

	private final SongMenuListener menuListener;
}
