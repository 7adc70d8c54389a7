/*
 * Runnable that redraws the editor through updateDisplay, for posting to a handler.
 */
package com.obsatix.app;

class UpdateDisplayRunnable implements Runnable
{
    final RingdroidEditActivity activity;

    UpdateDisplayRunnable(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void run()
    {
	activity.updateDisplay();
    }
}
