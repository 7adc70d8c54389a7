/*
 * Holds the name and song count views of one artist row so bindView can set them without repeated
 * lookups.
 */
package com.obsatix.app;

import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

class ArtistViewHolder {
    TextView artistName;
    TextView songCount;
    final SimpleCursorAdapter adapter;

    ArtistViewHolder(SimpleCursorAdapter adapter) {
        this.adapter = adapter;
    }
}
