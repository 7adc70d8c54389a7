/*
 * Holds the child views of one album song row, filled in newView and read in bindView, so rows
 * skip repeated view lookups.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class AlbumViewHolder {

    final AlbumSongListAdapter owner;
    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView positionView;
    CheckBox favoriteBox;
    TextView sizeView;

    AlbumViewHolder(AlbumSongListAdapter owner)
    {
        super();
        this.owner = owner;
    }

}
