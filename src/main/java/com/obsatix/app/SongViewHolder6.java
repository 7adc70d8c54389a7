/*
 * Keeps the child views of one song row, set in newView and read in bindView to avoid repeated
 * lookups.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongViewHolder6 {


    final SongListAdapter3 owner;

    SongViewHolder6(SongListAdapter3 adapter)
    {
        super();
        this.owner = adapter;
    }

    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView positionView;
    TextView sizeView;
    CheckBox favoriteBox;
}
