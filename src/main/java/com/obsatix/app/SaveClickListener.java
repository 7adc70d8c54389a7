/*
 * Save button handler that starts the save step through the activity's onSave.
 */
package com.obsatix.app;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{
    final RingdroidEditActivity activity;

    SaveClickListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(View sender)
    {
	activity.onSave();
    }
}
