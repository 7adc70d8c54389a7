/*
 * Click handler that closes the editor by finishing the activity it was built with.
 */
package com.obsatix.app;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener
{
    final RingdroidEditActivity activity;

    CloseClickListener2(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(View sender)
    {
	activity.finish();
    }
}
