/*
 * Dialog button handler that finishes the editor activity, whichever button was pressed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener
{
    final RingdroidEditActivity activity;

    FinishDialogListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
	activity.finish();
    }
}
