/*
 * Runs once the starter activity is bound to the playback service. It registers the activity's
 * receiver for the stream actions, stops any playback already running, and starts the static
 * playlist held by NetStreamStarterActivity. Because registration happens here, the receiver only
 * sees broadcasts sent after the connection is made. Disconnection is ignored.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

/** Registers the stream receiver and starts the playlist once the starter activity is bound to the service. */
class PlaybackServiceConnection2 implements ServiceConnection {
    final NetStreamStarterActivity activity;

    PlaybackServiceConnection2(NetStreamStarterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_STATUS);
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_STARTED);
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_FAILED);
        mIntentFilter
                .addAction(StreamingMediaPlaybackService.ACTION_STREAM_UPDATE);
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_STOPPED);
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_CANCELLED);
        mIntentFilter.addAction(StreamingMediaPlaybackService.ACTION_STREAM_ENDED);

        // The filter is copied into a new IntentFilter, and RECEIVER_NOT_EXPORTED keeps broadcasts
        // from other apps from reaching the receiver.
        activity.registerReceiver(activity.receiver, new IntentFilter(
                mIntentFilter), Context.RECEIVER_NOT_EXPORTED);

        // Any playback already in progress is stopped first so that the new playlist does not
        // start on top of it.
        if (PlaybackController.service != null && PlaybackController.service.isPlayingNow()) {
            PlaybackController.service.stopPlaybackSafely();
        }
        Bundle b = new Bundle();
        b.putSerializable("arraylist", NetStreamStarterActivity.playlist);

        // playbackPending is cleared and metadata is suppressed before startPlaylist runs;
        // startPlaylist receives the playlist under the "arraylist" key.
        StreamingMediaPlaybackService.playbackPending = false;
        PlaybackController.service.suppressMetadata();
        PlaybackController.service.startPlaylist(b, activity);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
    }
}
