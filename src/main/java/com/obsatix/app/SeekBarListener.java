/*
 * Serves as the streamed seek bar's listener; its three callbacks are empty, so touching that bar
 * never seeks playback.
 */
package com.obsatix.app;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlaybackFragment owner;

	SeekBarListener(PlaybackFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
