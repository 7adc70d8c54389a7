/*
 * Progress callback for reading back a saved file; it ignores the fraction and always returns true
 * to keep going.
 */
package com.obsatix.app;

import com.obsatix.mmdhoopoe.editer.ProgressListener;

class SaveProgressListener implements ProgressListener
{
    final SaveThread saveThread;

    SaveProgressListener(SaveThread saveThread)
    {
	this.saveThread = saveThread;
    }

    public boolean reportProgress(double frac)
    {
	return true;
    }
}
