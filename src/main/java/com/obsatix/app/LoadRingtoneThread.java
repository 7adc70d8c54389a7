/*
 * Reads the activity's file into a sound file off the main thread and reports back through the
 * activity's handler with an extension message, a read error, or finishOpeningSoundFile. The
 * progress dialog is dismissed on every path.
 */
package com.obsatix.app;

import com.obsatix.mmdhoopoe.editer.ProgressListener;
import com.obsatix.mmdhoopoe.editer.SoundFileUtils;

import java.util.Locale;

class LoadRingtoneThread extends Thread
{
    final RingdroidEditActivity activity;
    
    final ProgressListener progressListener;

    LoadRingtoneThread(RingdroidEditActivity activity, ProgressListener progressListener)
    {
	super();
	this.activity = activity;
	this.progressListener = progressListener;
    }

    @Override
    public void run()
    {
	try
	{
	    // Read the sound file in a background thread
	    activity.soundFile = SoundFileUtils.create(activity.file.getAbsolutePath(), progressListener);
	    // A null result is reported from the file's name; for example, "song.ogg" gives
	    // bad_extension_error followed by "ogg".
	    if (activity.soundFile == null)
	    {
		activity.progressDialog.dismiss();
		String name = activity.file.getName().toLowerCase(Locale.getDefault());
		String[] components = name.split("\\.");
		String err;
		// A name with no dot, such as "song", splits into one part and gets no_extension_error.
		if (components.length < 2)
		{
		    err = activity.getResources().getString(R.string.no_extension_error);
		}
		else
		{
		    err = activity.getResources().getString(R.string.bad_extension_error) + " "
			    + components[components.length - 1];
		}
		activity.handler.post(new UnsupportedExtensionRunnable(this, err));
		return;
	    }
	}
	catch (Exception e)
	{
	    activity.progressDialog.dismiss();
	    e.printStackTrace();
	    activity.handler.post(new LoadErrorRunnable(this, e));
	    return;
	}
	activity.progressDialog.dismiss();
	// If the dialog was cancelled during the read, the activity is closed instead of opening the
	// file.
	if (activity.loadingKeepGoing)
	{
	    activity.handler.post(new FinishLoadRunnable(this));
	}
	else
	{
	    activity.finish();
	}
    }
}
