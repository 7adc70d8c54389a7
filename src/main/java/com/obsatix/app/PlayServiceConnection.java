package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

/**
 * When the service is bound, queues the shared indices and plays the chosen position. It then
 * opens the player, unless playIndex reports an error.
 */
class PlayServiceConnection implements ServiceConnection {
  final SongMenuListener2 parent;

  PlayServiceConnection(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onServiceDisconnected(final ComponentName name) {
  }

  @Override
  public void onServiceConnected(final ComponentName name, final IBinder service) {
    if (PlaybackController.service != null) {

      PlaybackController.service.setPlayIds(SongListFragment3.songIds);
      int result = PlaybackController.service.playIndex(parent.position);
      // The flag is cleared again if playIndex returns a negative value, so it stays true only after
      // a successful start.
      parent.fragment.playbackStarted = true;
      if (result < 0) {
        parent.fragment.playbackStarted = false;
        Toast.makeText(parent.fragment.context, "File error", Toast.LENGTH_LONG).show();
        return;
      }
    }
    // When the service is null the player screen is still opened, without queueing.
    final Intent intent = new Intent(parent.fragment.context,PlayerPager.class);
    intent.putExtra("playFlag","native");
    parent.fragment.startActivity(intent);
  }
}
