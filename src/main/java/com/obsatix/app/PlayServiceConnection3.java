/*
 * Finishes the play item of a history song's menu once the playback service binding completes. It
 * loads the fragment's song id list into the service, starts the tapped position and opens the
 * player screen with the "native" flag.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class PlayServiceConnection3 implements ServiceConnection {
    final SongMenuListener4 songMenu;

    PlayServiceConnection3(SongMenuListener4 menuListener) {
        songMenu = menuListener;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // If the static service reference is still null, no playback starts, but the player screen
        // opens anyway.
        if (PlaybackController.service != null) {
            PlaybackController.service.setPlayIds(songMenu.fragment.songIds);
            int result = PlaybackController.service.playIndex(songMenu.position);
            // The delete confirmation reads this flag to decide whether to broadcast about the
            // current track.
            songMenu.fragment.playing = true;

            // A negative result from playIndex means the file could not be played, so the player
            // screen is not opened.
            if (result < 0) {
                songMenu.fragment.playing = false;

                Toast.makeText(songMenu.fragment.context, "File error",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent playerIntent = new Intent(songMenu.fragment.context,
                PlayerPager.class);
        playerIntent.putExtra("playFlag", "native");
        songMenu.fragment.startActivity(playerIntent);
    }
}
