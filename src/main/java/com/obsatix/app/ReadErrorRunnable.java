/*
 * Posted by SeekTestThread when preparing the media player throws an IOException; shows read_error
 * with tag "ReadError" on the handler's thread.
 */
package com.obsatix.app;

import java.io.IOException;

class ReadErrorRunnable implements Runnable
{
    final SeekTestThread loadThread;
    final IOException exception;

    ReadErrorRunnable(SeekTestThread loadThread, IOException exception)
    {
	this.loadThread = loadThread;
	this.exception = exception;
    }

    public void run()
    {
	loadThread.activity.showError("ReadError", loadThread.activity.getResources().getText(R.string.read_error), exception);
    }
}
