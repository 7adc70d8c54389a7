package com.obsatix.mmdhoopoe.player.service;

import android.os.Handler;
import android.os.Message;

/**
 * The service's handler callback: message 4 (scheduleMessage) moves the stream playlist on.
 */
class PlaybackMessageHandler implements Handler.Callback {
	final StreamingMediaPlaybackService service;

	PlaybackMessageHandler(StreamingMediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 4) {
			service.playNextTrack();
			return true;
		}
		// False for other messages lets the Handler's own handleMessage deal with them.
		return false;
	}
}
