/*
 * Plays the chosen album song once the playback service is bound, then opens the player screen.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class PlayServiceConnection4 implements ServiceConnection {

    final SongMenuListener6 menuListener;

    PlayServiceConnection4(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentname)
    {
    }

    @Override
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        if(PlaybackController.service != null)
        {
            // The fragment's song ids become the ids to play, so position picks the song among
            // them.
            PlaybackController.service.setPlayIds(menuListener.fragment.songIds);
            // A negative result stops here with a toast, and the player screen is not opened.
            if(PlaybackController.service.playIndex(menuListener.position) < 0)
            {
                Toast.makeText(menuListener.fragment.context, "File error", Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Also reached when no service is set, so the player screen opens without this song being
        // started.
        Intent intent = new Intent(menuListener.fragment.context, PlayerPager.class);
        intent.putExtra("playFlag", "native");
        menuListener.fragment.startActivity(intent);
    }


}
