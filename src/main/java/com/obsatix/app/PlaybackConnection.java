/*
 * Starts playback of the chosen song once the playback service is bound. It hands the fragment's
 * full list of song ids to the service, plays the one at the owner's position, and on success
 * opens PlayerPager with the "native" play flag. The fragment's playbackReady records whether this
 * playback started, and DeleteConfirmListener checks it.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class PlaybackConnection implements ServiceConnection {
    final SongOptionsListener owner;

    PlaybackConnection(SongOptionsListener soundOptionsListener) {
        this.owner = soundOptionsListener;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (PlaybackController.service != null) {
            // The whole id list goes first, so playIndex picks the position within that list.
            PlaybackController.service.setPlayIds(this.owner.fragment.songIds);
            int selected = PlaybackController.service.playIndex(this.owner.position);
            this.owner.fragment.playbackReady = true;
            // A negative result from playIndex means the song could not be played; the player is then
            // not opened and playbackReady is set back to false.
            if (selected < 0) {
                Toast.makeText(this.owner.fragment.context, "File error", Toast.LENGTH_SHORT).show();
                this.owner.fragment.playbackReady = false;
                return;
            }
        }
        // Reached after a successful playIndex, and also when no service object is set.
        Intent intent = new Intent(this.owner.fragment.context, PlayerPager.class);
        intent.putExtra("playFlag", "native");
        this.owner.fragment.startActivity(intent);
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName componentName) {
    }
}
