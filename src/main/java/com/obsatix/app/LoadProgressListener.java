/*
 * Progress callback for reading a sound file: moves the activity's progress bar and returns
 * loadingKeepGoing, which turns false when the loading dialog is cancelled.
 */
package com.obsatix.app;

import com.obsatix.mmdhoopoe.editer.ProgressListener;

class LoadProgressListener implements ProgressListener
{
    final RingdroidEditActivity activity;

    LoadProgressListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public boolean reportProgress(double fractionComplete)
    {

	long millisecsNow = System.currentTimeMillis();
	// Throttles bar updates to at most one per 100 ms; for example, fraction 0.25 with a max of
	// 100 sets the progress to 25.
	if (millisecsNow - activity.loadingLastUpdateTime > 100)
	{
	    activity.progressDialog.setProgress((int) (activity.progressDialog.getMax() * fractionComplete));
	    activity.loadingLastUpdateTime = millisecsNow;
	}
	return activity.loadingKeepGoing;
    }
}
