/*
 * Click handler that forwards every click on its view to the host fragment's pause routine.
 */
package com.obsatix.app;

import android.view.View;

class PauseClickListener2 implements View.OnClickListener {
    final PlaybackFragment host;

    PauseClickListener2(PlaybackFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        host.pausePlayback();
    }
}
