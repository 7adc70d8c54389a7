/*
 * Service connection that, once bound, starts the playback service's sleep timer with the stored
 * value and then finishes the activity. The activity finishes even when no service instance is
 * available, and in that case no timer starts.
 */
package com.obsatix.app;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class SleepTimerConnection implements ServiceConnection{
	
	final int timerValue;
	final SleepTimerActivity activity;
	
	SleepTimerConnection(SleepTimerActivity activity, int timerValue){
		this.activity = activity;
		this.timerValue = timerValue;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name){}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		if(PlaybackController.service != null)
			PlaybackController.service.startSleepTimer(timerValue);
		activity.finish();
	}
	
}
