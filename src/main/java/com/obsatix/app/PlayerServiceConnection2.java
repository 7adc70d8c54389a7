/*
 * Finishes the local screen's start when the controller was not yet bound. Once the service
 * connects, it asks the controller to broadcast the track-info action, which refreshes
 * PlaybackFragment, and starts the one-second progress tick; disconnection is ignored.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.Logger;

class PlayerServiceConnection2 implements ServiceConnection {
	final PlaybackFragment owner;

	PlayerServiceConnection2(PlaybackFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		PlaybackController.instance.broadcastAction("com.example");
		Logger.logError("BBB", "alarm----------");
		owner.scheduleUpdate(1000);
	}

}
