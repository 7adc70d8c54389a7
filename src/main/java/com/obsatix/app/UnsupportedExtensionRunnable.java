/*
 * Posted by LoadRingtoneThread when no sound file was created; shows the extension message with
 * tag "UnsupportedExtension" and a new message-less Exception.
 */
package com.obsatix.app;

class UnsupportedExtensionRunnable implements Runnable
{
    final LoadRingtoneThread loadThread;
    final String message;
    
    UnsupportedExtensionRunnable(LoadRingtoneThread loadThread, String message)
    {
	this.loadThread = loadThread;
	this.message = message;
    }

    public void run()
    {
	loadThread.activity.showError("UnsupportedExtension", message, new Exception());
    }
}
