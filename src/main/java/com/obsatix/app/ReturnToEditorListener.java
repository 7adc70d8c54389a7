/*
 * Dialog button handler that ends the save flow through finishSaveFlow, whichever button was
 * pressed.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ReturnToEditorListener implements DialogInterface.OnClickListener
{

    final RingdroidEditActivity activity;

    ReturnToEditorListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
	activity.finishSaveFlow();
    }
}
