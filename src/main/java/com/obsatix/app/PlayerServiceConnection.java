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
    final SongMenuClickListener menuListener;

    PlayerServiceConnection(SongMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder iservice) {
        if (PlaybackController.service != null) {
            // The play order must be set before playIndex so that the position refers to the same
            // list order.
            PlaybackController.service.setPlayIds(menuListener.outer.playOrder);
            int result = PlaybackController.service.playIndex(menuListener.position);
            menuListener.outer.fileReady = true;
            // A negative result means the file could not be played, so the player screen is not
            // opened.
            if (result < 0) {
                menuListener.outer.fileReady = false;
                Toast.makeText(menuListener.outer.context, "File error", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Also reached when service is still null, so the player opens without playIndex.
        Intent intent = new Intent(menuListener.outer.context, PlayerPager.class);
        intent.putExtra("playFlag", "native");
        menuListener.outer.startActivity(intent);
    }
}
