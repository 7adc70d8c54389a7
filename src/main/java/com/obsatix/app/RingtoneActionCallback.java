/*
 * Acts on the button chosen after saving a ringtone, which is passed in the message's arg1. It
 * either makes the ringtone the default or picks a contact for it. Any other value ends the save
 * flow.
 */
package com.obsatix.app;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class RingtoneActionCallback implements Handler.Callback
{
    final RingdroidEditActivity activity;

    final Uri ringtoneUri;

    RingtoneActionCallback(RingdroidEditActivity activity, Uri ringtoneUri)
    {
	this.activity = activity;
	this.ringtoneUri = ringtoneUri;
    }

    public boolean handleMessage(Message message)
    {
	switch (message.arg1)
	{
	    case R.id.button_make_default:
		RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, ringtoneUri);
		Toast.makeText(activity, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
		activity.finishSaveFlow();
		break;
	    // This is the only branch that does not call finishSaveFlow.
	    case R.id.button_choose_contact:
		activity.chooseContactForRingtone(ringtoneUri);
		break;
	    default:
		activity.finishSaveFlow();
		break;
	}

	// Always reports the message as handled.
	return true;
    }
}
