package com.obsatix.app;

import android.widget.TextView;

/**
 * Caches the two text views of an artist row.
 */
class ArtistViewHolder {
    TextView artistName;
    TextView songCount;
    final ArtistListAdapter adapter;

    ArtistViewHolder(ArtistListAdapter songListAdapter) {
        this.adapter = songListAdapter;
    }
}
