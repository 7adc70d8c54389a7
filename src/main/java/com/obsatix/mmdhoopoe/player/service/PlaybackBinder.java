package com.obsatix.mmdhoopoe.player.service;

import android.os.Binder;

/**
 * Local binder returned by onBind; hands the running service to PlaybackController.
 */
class PlaybackBinder extends Binder {
	private final StreamingMediaPlaybackService service;

	PlaybackBinder(StreamingMediaPlaybackService service) {
		this.service = service;
	}

	/**
	 * Every client bound through this binder gets the same service object.
	 */
	StreamingMediaPlaybackService getService() {
		return service;
	}
}
