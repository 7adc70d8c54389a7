/*
 * Thread tied to the editor activity with an empty run; starting it does nothing.
 */
package com.obsatix.app;

class NoOpThread extends Thread
{
    final RingdroidEditActivity activity;

    NoOpThread(RingdroidEditActivity activity)
    {
	super();
	this.activity = activity;
    }

    @Override
    public void run()
    {
    }
}
