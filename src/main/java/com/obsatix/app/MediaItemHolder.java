/*
 * Holds the views of one row for SongCursorAdapter: artist, position, title, duration, album and a
 * favorite check box.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class MediaItemHolder {

    final SongCursorAdapter adapter;

    TextView artistView;
    TextView positionView;
    TextView titleView;
    TextView durationView;
    TextView albumView;
    CheckBox favoriteBox;


    MediaItemHolder(SongCursorAdapter adapter) {
        this.adapter = adapter;
    }


}
