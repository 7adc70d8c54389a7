package com.obsatix.mmdhoopoe.player.service;

import android.widget.Toast;

/**
 * Posted to the main handler when a library row has no file path; a Toast must run on the UI thread.
 */
class FilePathErrorToast implements Runnable {
	final StreamingMediaPlaybackService service;

	FilePathErrorToast(StreamingMediaPlaybackService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// The service serves as the Context; the text is fixed English shown briefly.
		Toast.makeText(service, "file path is empty", Toast.LENGTH_SHORT).show();
	}
}
