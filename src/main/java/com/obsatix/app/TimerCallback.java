/*
 * Drives PlaybackFragment's progress tick: each UPDATE refreshes progress and queues the next one
 * a second later, looping until UPDATE messages are removed.
 */
package com.obsatix.app;

import android.os.Handler;
import android.os.Message;

class TimerCallback implements Handler.Callback {
	final PlaybackFragment owner;

	TimerCallback(PlaybackFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case PlaybackFragment.UPDATE:
			owner.updateProgress();
			owner.scheduleUpdate(1000);
			break;
		default:
			break;
		}
		return true;
	}

}
