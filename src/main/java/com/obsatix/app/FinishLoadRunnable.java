/*
 * Posted to the activity's handler after a successful load, so finishOpeningSoundFile runs on the
 * handler's thread.
 */
package com.obsatix.app;

class FinishLoadRunnable implements Runnable
{
    final LoadRingtoneThread loadThread;
    
    FinishLoadRunnable(LoadRingtoneThread loadThread)
    {
	this.loadThread = loadThread;
    }

    public void run()
    {
	loadThread.activity.finishOpeningSoundFile();
    }
}
