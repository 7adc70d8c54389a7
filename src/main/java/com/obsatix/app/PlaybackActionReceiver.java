/*
 * Passes the four app actions that PlaybackFragment registers for to that fragment. Track info
 * refreshes the screen, play.cancel stops the progress tick, order.finish dismisses the
 * notification and closes the activity, and updateflag re-reads the play mode and announces it.
 */
package com.obsatix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.player.service.TrackInfo;

class PlaybackActionReceiver extends BroadcastReceiver {
	final PlaybackFragment owner;

	PlaybackActionReceiver(PlaybackFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.example".equals(action)) {
			// The TrackInfo arrives serialized under the "mInfo" extra, and applyTrackInfo fills
			// in a missing title or artist on this same object.
			TrackInfo trackInfo = (TrackInfo) intent.getExtras().getSerializable("mInfo");
			owner.applyTrackInfo(trackInfo);
		} else if ("play.cancel".equals(action)) {
			owner.handler.removeMessages(PlaybackFragment.UPDATE);
		} else if ("order.finish".equals(action)) {
			PlaybackController.instance.dismissNotification();
			owner.getActivity().finish();
		} else if ("com.example.updateflag".equals(action)) {
			PlayerPager.playMode = PlaybackController.instance.getPlayMode();
			owner.showPlayMode(PlayerPager.playMode);
		}
	}

}
