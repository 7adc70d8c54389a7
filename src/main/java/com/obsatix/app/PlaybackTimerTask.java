/*
 * A timer task that, when fired on its timer thread, stops the given playback service if it is
 * playing.
 */
package com.obsatix.app;

import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

import java.util.TimerTask;

public class PlaybackTimerTask extends TimerTask{

    private final StreamingMediaPlaybackService service;

    public PlaybackTimerTask(StreamingMediaPlaybackService service){
        this.service=service;
    }

    @Override
    public void run() {
        service.stopIfPlaying();
    }


}
