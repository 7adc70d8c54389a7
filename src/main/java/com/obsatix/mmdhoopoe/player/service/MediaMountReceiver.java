package com.obsatix.mmdhoopoe.player.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the stream when the storage holding its cache file is ejected, and reports a remount.
 */
class MediaMountReceiver extends BroadcastReceiver {
	final StreamingMediaPlaybackService service;

	MediaMountReceiver(StreamingMediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
			// Passes the ejected volume's data URI as a string, or null when the intent carries
			// none.
			service.resetPlayback(intent.getDataString());
		} else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			// A remount only sends the metadata broadcast again; playback is not restarted here.
			service.sendMetaChanged();
		}
	}
}
