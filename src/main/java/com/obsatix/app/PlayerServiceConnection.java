package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

/**
 * Starts playback of the chosen row after the service binds, then opens the player screen.
 */
class PlayerServiceConnection implements ServiceConnection {
    final SongMenuClickListener outer;

    PlayerServiceConnection(SongMenuClickListener menuListener) {
        outer = menuListener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iservice) {
        if (PlaybackController.service != null) {
            // The play order must be set before playIndex so that the position refers to the same
            // list order.
            PlaybackController.service.setPlayIds(outer.outer.playOrder);
            int result = PlaybackController.service.playIndex(outer.position);
            outer.outer.fileReady = true;
            // A negative result means the file could not be played, so the player screen is not
            // opened.
            if (result < 0) {
                outer.outer.fileReady = false;
                Toast.makeText(outer.outer.context, "File error", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Also reached when service is still null, so the player opens without playIndex.
        Intent intent = new Intent(outer.outer.context, PlayerPager.class);
        intent.putExtra("playFlag", "native");
        outer.outer.startActivity(intent);
    }
}
