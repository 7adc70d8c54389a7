/*
 * Dialog button handler that sets the saved sound from the given Uri as the default notification
 * sound, not the ringtone, then ends the save flow with finishSaveFlow.
 */
package com.obsatix.app;

import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.net.Uri;

class SetDefaultRingtoneListener implements DialogInterface.OnClickListener
{
    final RingdroidEditActivity activity;
    final Uri ringtoneUri;

    SetDefaultRingtoneListener(RingdroidEditActivity activity, Uri ringtoneUri)
    {
	this.activity = activity;
	this.ringtoneUri = ringtoneUri;
    }

    public void onClick(DialogInterface dialog, int which)
    {
	RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, ringtoneUri);

	activity.finishSaveFlow();
    }
}
