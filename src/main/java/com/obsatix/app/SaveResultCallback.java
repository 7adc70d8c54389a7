/*
 * Handles the save dialog's reply: obj holds the title and arg1 the file kind, which is stored as
 * newFileKind before saveRingtone runs. Any exception goes to handleFatalError with save_error.
 */
package com.obsatix.app;

import android.os.Handler;
import android.os.Message;

class SaveResultCallback implements Handler.Callback
{
    final RingdroidEditActivity activity;

    SaveResultCallback(RingdroidEditActivity activity)
    {
	this.activity = activity;

    }

    public boolean handleMessage(Message response)
    {
	CharSequence title = (CharSequence) response.obj;
	activity.newFileKind = response.arg1;

	try
	{
	    activity.saveRingtone(title);
	}
	catch (Exception e)
	{
	    activity.handleFatalError(e, R.string.save_error);
	}

	return true;
    }
}
