/*
 * Posted by SaveThread when a write fails; shows its message with tag "WriteError" and the
 * exception, which is null for a full disk.
 */
package com.obsatix.app;

class WriteErrorReporter implements Runnable
{
    final SaveThread saveThread;
    final CharSequence message;
    final Exception exception;

    WriteErrorReporter(SaveThread saveThread, CharSequence message, Exception exception)
    {
	this.saveThread = saveThread;
	this.message = message;
	this.exception = exception;
    }

    public void run()
    {
	saveThread.editActivity.showError("WriteError", message, exception);
    }

}
