package com.obsatix.app;

import android.widget.SeekBar;

/**
 * The local player's seek bar (0..1000): a drag by the user seeks the track to that share.
 */
class NativeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final PlaybackFragment owner;

	NativeSeekBarListener(PlaybackFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set from code also arrives here, so only user drags seek.
		if (fromUser) {
			// progress runs from 0 to 1000; for example, 250 seeks to a quarter of the track.
			owner.seekTo(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
