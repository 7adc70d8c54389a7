/*
 * Thread holding the editor activity whose run does nothing, so starting it has no effect.
 */
package com.obsatix.app;

class NoOpSecondThread extends Thread
{
    final RingdroidEditActivity activity;

    NoOpSecondThread(RingdroidEditActivity activity)
    {
	super();
	this.activity = activity;
    }

    @Override
    public void run()
    {
    }
}
