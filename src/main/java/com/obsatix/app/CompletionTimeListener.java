/*
 * Records the wall-clock time in milliseconds at which a MediaPlayer finishes into the shared
 * CompletionClock.lastCompletionTime.
 */
package com.obsatix.app;

import android.media.MediaPlayer;

final class CompletionTimeListener implements MediaPlayer.OnCompletionListener
{
    @Override
    public synchronized void onCompletion(MediaPlayer mp)
    {
        CompletionClock.lastCompletionTime = System.currentTimeMillis();
    }
}
