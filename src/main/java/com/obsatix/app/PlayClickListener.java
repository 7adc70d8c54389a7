/*
 * Click handler that forwards every click on its view to the host fragment's start routine.
 */
package com.obsatix.app;

import android.view.View;

class PlayClickListener implements View.OnClickListener {
    final PlaybackFragment host;

    PlayClickListener(PlaybackFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        host.startPlayback();
    }
}
