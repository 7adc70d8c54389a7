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
	public void onServiceDisconnected(ComponentName arg0) {
	}

	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		PlaybackController.instance.broadcastAction("com.example");
		Logger.logError("BBB", "alarm----------");
		owner.scheduleUpdate(1000);
	}

}
