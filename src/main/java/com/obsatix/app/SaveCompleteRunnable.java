/*
 * Posted by SaveThread after a successful write; passes the thread's title, path, output type and
 * the written file to afterSavingRingtone on the handler's thread.
 */
package com.obsatix.app;

import java.io.File;

class SaveCompleteRunnable implements Runnable
{
    final SaveThread saveThread;
    final File outFile;

    SaveCompleteRunnable(SaveThread saveThread, File outFile)
    {
	this.saveThread = saveThread;
	this.outFile = outFile;
    }

    public void run()
    {
	saveThread.editActivity.afterSavingRingtone(saveThread.title, saveThread.outputPath, outFile, saveThread.outputType);
    }

}
