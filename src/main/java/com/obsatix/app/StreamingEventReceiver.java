/*
 * Reacts to playback service broadcasts for PlaybackFragment by updating its views and
 * preferences. One download action turns off clicks on the play and pause buttons and another
 * turns them back on, while playback-complete closes the activity. Show and hide progress store a
 * flag in the activity's preferences and toggle the progress panel, a prompt shows a network error
 * dialog, and download-complete sets a flag in a private preferences file.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

class StreamingEventReceiver extends BroadcastReceiver {
	final PlaybackFragment owner;
	/**
	 * Mirrors the value last written under "progress_pannelFlag".
	 */
	private boolean progressPanelFlag;

	StreamingEventReceiver(PlaybackFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		SharedPreferences.Editor reEditor;
		if (action.equals("org.supermusic.newdownload.play_brocast")) {
			owner.playButton.setClickable(true);
			owner.pauseButton.setClickable(true);
		}
		
		if (action.equals("org.supermusic.newdownload.UI.pause")) {
			owner.playButton.setClickable(false);
			owner.pauseButton.setClickable(false);
		}
		if (action.equals(StreamingMediaPlaybackService.ACTION_PLAYBACK_COMPLETE)) {
			owner.getActivity().finish();
		}
		if (action.equals(StreamingMediaPlaybackService.ACTION_SHOW_PROGRESS)) {
			progressPanelFlag = true;
			// apply saves the preference asynchronously, while the panel is shown at once.
			reEditor = owner.getActivity().getPreferences(Context.MODE_APPEND).edit();
			reEditor.putBoolean("progress_pannelFlag", progressPanelFlag);
			reEditor.apply();
			owner.progressPanel.setVisibility(View.VISIBLE);
		}
		if(action.equals(StreamingMediaPlaybackService.ACTION_HIDDEN_PROGRESS)) {
			progressPanelFlag = false;
			reEditor = owner.getActivity().getPreferences(Context.MODE_APPEND).edit();
			reEditor.putBoolean("progress_pannelFlag", progressPanelFlag);
			reEditor.apply();
			owner.progressPanel.setVisibility(View.GONE);
		}
		if (action.equals(StreamingMediaPlaybackService.ACTION_PROMPT_DIALOG)) {
			// The dialog is kept on the fragment so onDestroy can dismiss it; its Yes button goes
			// to NetErrorDialogListener, and exceptions from show are printed rather than passed
			// on.
			owner.netErrorDialog = new AlertDialog.Builder(owner.context)
					.setMessage("Net is ungelivable")
					.setPositiveButton("Yes", new NetErrorDialogListener(this)).create();
			try {
				owner.netErrorDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(action.equals(StreamingMediaPlaybackService.ACTION_DOWNLOAD_COMPLETE)){
			reEditor = owner.getActivity().getSharedPreferences("downloadcomplet_flag", Context.MODE_PRIVATE).edit();
			reEditor.putBoolean("downloadcomplet_flag", true);
			reEditor.apply();
		}
	}// end of onReceive
	
}
