/*
 * Reacts to the streaming service's broadcasts on behalf of the starter activity. On a start, it
 * passes the song metadata to the service, opens the player with the activity's launch extras, and
 * finishes. On a failure, it shows a toast, logs, and finishes. The stopped, cancelled and ended
 * actions all run the same teardown: stop playback if a service exists, unregister the activity's
 * receiver, unbind, and finish. Update broadcasts are ignored, and the status action that the
 * connection registers for matches no branch.
 */
package com.obsatix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;
import com.obsatix.app.util.Logger;

/** Opens the player or finishes the starter activity on playback service broadcasts. */
class PlaybackReceiver extends BroadcastReceiver {
    final NetStreamStarterActivity activity;

    PlaybackReceiver(NetStreamStarterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(StreamingMediaPlaybackService.ACTION_STREAM_STARTED)) {
            // The values come from the activity's own launch intent, not from the broadcast.
            Bundle b = activity.getIntent().getExtras();
            // PlaybackController.service is a static field that can be null. When it is, only the
            // metadata step is skipped and the player still opens.
            if (PlaybackController.service != null) {
                PlaybackController.service.startStreamPlayback(b.getString("song"), b.getString("artist"),
                        b.getString("album"));
            }
            PlayerPager.start(activity, b.getString("url"), b.getString("song"),
                    b.getString("artist"), b.getString("album"), b.getString("lyricurl"),
                    b.getString("albumArtUrl"), b.getString("engine")
            );
            activity.finish();
        } else if (action.equals(StreamingMediaPlaybackService.ACTION_STREAM_FAILED)) {

            Toast.makeText(activity, "Fail. Try others", Toast.LENGTH_LONG).show();
            Logger.logError(getClass().getName(),
                    "about to quit 4");
            activity.finish();

        } else if (action
                .equals(StreamingMediaPlaybackService.ACTION_STREAM_UPDATE)) {
            // nothing to do for this action

        } else if (action.equals(StreamingMediaPlaybackService.ACTION_STREAM_STOPPED)) {
            if (PlaybackController.service != null) {
                PlaybackController.service.stopPlaybackSafely();
            }
            // Each cleanup step sits in its own try block, so an already unregistered receiver or
            // a failed unbind still lets the next step and finish run.
            try {
                activity.unregisterReceiver(activity.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                PlaybackController.unbindFromService(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finish();
        } else if (action.equals(StreamingMediaPlaybackService.ACTION_STREAM_CANCELLED)) {
            if (PlaybackController.service != null) {
                PlaybackController.service.stopPlaybackSafely();
            }
            try {
                activity.unregisterReceiver(activity.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                PlaybackController.unbindFromService(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finish();
        } else if (action.equals(StreamingMediaPlaybackService.ACTION_STREAM_ENDED)) {
            if (PlaybackController.service != null) {
                PlaybackController.service.stopPlaybackSafely();
            }
            try {
                activity.unregisterReceiver(activity.receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                PlaybackController.unbindFromService(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            activity.finish();
        }
    }
}
