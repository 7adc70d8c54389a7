/*
 * Connection callback used by the play menu item. Once PlaybackController is bound, it gives the
 * service the fragment's songIds, plays the tapped position, and opens PlayerPager with playFlag
 * "native". When the static service reference is null, no play request is made but the player
 * screen still opens.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class PlayServiceConnection2 implements ServiceConnection {

    PlayServiceConnection2(SongMenuListener3 menuListener) {
        this.menuListener = menuListener;
    }

    public void onServiceDisconnected(ComponentName componentname) {
    }

    public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        if (PlaybackController.service != null) {
            // position indexes songIds, so both must follow the same list order that loadSongIds
            // recorded.
            PlaybackController.service.setPlayIds(menuListener.fragment.songIds);
            int result = PlaybackController.service.playIndex(menuListener.position);
            menuListener.fragment.playbackActive = true;
            // A negative result from playIndex means it could not play; the flag is reset and the
            // player screen is not opened.
            if (result < 0) {
                menuListener.fragment.playbackActive = false;
                Toast.makeText(menuListener.fragment.context, "File error", Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(menuListener.fragment.context, PlayerPager.class);
        intent.putExtra("playFlag", "native");
        menuListener.fragment.startActivity(intent);
    }

    final SongMenuListener3 menuListener;
}
