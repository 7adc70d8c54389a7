/*
 * Posted by LoadRingtoneThread when reading the sound file throws; shows read_error with tag
 * "ReadError" and the caught exception on the handler's thread.
 */
package com.obsatix.app;

class LoadErrorRunnable implements Runnable
{
    final LoadRingtoneThread loadThread;
    final Exception exception;
    
    LoadErrorRunnable(LoadRingtoneThread loadThread, Exception exception)
    {
	this.loadThread = loadThread;
	this.exception = exception;
    }

    public void run()
    {
	loadThread.activity.showError("ReadError", loadThread.activity.getResources().getText(R.string.read_error), exception);
    }
}
