/*
 * Per-row view references for SongListAdapter2: five text views and a checkbox, kept together so
 * one object reaches all of a row's views.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongViewHolder3 {
    final SongListAdapter2 outer;
    TextView titleView;
    TextView artistView;
    TextView albumView;
    TextView durationView;
    TextView positionView;
    CheckBox checkBox;

    SongViewHolder3(SongListAdapter2 adapter) {
        outer = adapter;
    }
}
