/*
 * Forwards the media player's completion event to the activity's onPlaybackCompleted; the method
 * is synchronized on this listener.
 */
package com.obsatix.app;

import android.media.MediaPlayer;

class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener
{
    final RingdroidEditActivity activity;

    PlaybackCompletionListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public synchronized void onCompletion(MediaPlayer mediaPlayer)
    {
       activity.onPlaybackCompleted();
    }
}
