/*
 * Starts playback of a tapped song once the playback service is bound: it loads the fragment's
 * song id list into PlaybackController, plays the row's list position, then opens PlayerPager.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

final class PlaybackServiceConnection implements ServiceConnection {

	PlaybackServiceConnection(SongMenuListener menuListener) {
		this.menuListener = menuListener;
	}

	public void onServiceDisconnected(ComponentName componentname) {
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		Intent intent;
		// With no controller instance the ids are not set, but the player screen still opens.
		if (PlaybackController.instance != null) {
			PlaybackController.instance.setPlayIds(this.menuListener.fragment.songIds);
			// A negative result from playIndex shows the error toast and keeps the player screen
			// closed.
			if (PlaybackController.instance.playIndex(this.menuListener.position) < 0) {
				Toast.makeText(this.menuListener.fragment.activity, "File error", Toast.LENGTH_LONG).show();
				return;
			}
		}

		intent = new Intent(this.menuListener.fragment.activity, PlayerPager.class);
		intent.putExtra("playFlag", "native");

		this.menuListener.fragment.startActivity(intent);
	}

	private final SongMenuListener menuListener;

}
