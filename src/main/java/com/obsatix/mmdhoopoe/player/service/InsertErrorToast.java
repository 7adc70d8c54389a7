package com.obsatix.mmdhoopoe.player.service;

import android.widget.Toast;

/**
 * Posted to the main handler when the song is not in the library, so no history row is written.
 */
class InsertErrorToast implements Runnable {
	final StreamingMediaPlaybackService service;

	InsertErrorToast(StreamingMediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The service serves as the Context; the text is fixed English shown briefly.
		Toast.makeText(service, "insert history failed", Toast.LENGTH_SHORT).show();
	}
}
