/*
 * Cancelling the loading dialog clears loadingKeepGoing, so LoadRingtoneThread finishes the
 * activity instead of completing the load.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class CancelLoadListener implements DialogInterface.OnCancelListener
{
    final RingdroidEditActivity activity;

    CancelLoadListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
	activity.loadingKeepGoing = false;
    }
}
