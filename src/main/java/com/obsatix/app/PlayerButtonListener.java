/*
 * Routes clicks from the player's control buttons to the host fragment by view id: play, pause,
 * previous, next and play mode.
 */
package com.obsatix.app;

import android.view.View;

class PlayerButtonListener implements View.OnClickListener {
    final PlaybackFragment host;

    PlayerButtonListener(PlaybackFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_play:
                host.startPlayback();
                break;
            case R.id.btn_pause:
                host.pausePlayback();
                break;
            case R.id.btn_prev:
                host.skipPrevious();
                break;
            case R.id.btn_next:
                host.skipNext();
                break;
            // Passes the mode held in the static PlayerPager field; any id not listed falls to
            // default and is ignored.
            case R.id.iv_playmode:
                host.setPlayMode(PlayerPager.playMode);
                break;
            default:
                break;
        }
    }
}
