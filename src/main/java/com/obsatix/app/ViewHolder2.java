package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

/**
 * View holder used when binding views. Slightly faster then repeatedly calling
 * findViewById() on the views
 */
class ViewHolder2 {
    /**
     * These fields are filled once in SongListAdapter4.newView and only read in bindView.
     */
    TextView positionView;
    TextView nameView;
    TextView artistView;
    TextView sizeView;
    TextView albumView;
    CheckBox favoriteCheckBox;
    final SongListAdapter4 adapter;
    
    ViewHolder2(SongListAdapter4 adapter) {
        this.adapter = adapter;
    }
}
