package com.obsatix.mmdhoopoe.player.service;

import android.content.Intent;
import android.media.MediaPlayer;

import com.obsatix.app.util.Logger;

/**
 * Reports a stream player error to the listeners; returning true keeps the completion listener,
 * which expects a playable player, from running after it.
 */
class PlaybackErrorListener implements MediaPlayer.OnErrorListener {
	final StreamingDownloader owner;

	PlaybackErrorListener(StreamingDownloader downloader) {
		this.owner = downloader;
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Logger.logError(getClass().getName(), "MediaPlayer error " + what + "/" + extra);
		// The action is the prefix constant itself. what and extra are MediaPlayer's codes, sent
		// as int extras.
		Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_MEDIAPLAYER_ERROR_PREFIX);
		intent.putExtra("what", what);
		intent.putExtra("extra", extra);
		// Sent through the owner's service, which serves as the Context.
		owner.service.sendBroadcast(intent);
		return true;
	}
}
