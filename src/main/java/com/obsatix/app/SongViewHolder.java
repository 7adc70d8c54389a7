/*
 * Caches the views of one song row, set once in SongListAdapter.newView and filled on every
 * bindView.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongViewHolder {
    TextView positionText;
    TextView titleText;
    TextView artistText;
    TextView albumText;
    TextView durationText;
    CheckBox favoriteCheck;
    final SongListAdapter adapter;

    SongViewHolder(SongListAdapter songListAdapter) {
        this.adapter = songListAdapter;
    }
}
