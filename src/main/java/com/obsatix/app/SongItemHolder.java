/*
 * Holds the views of one SongsAdapter row; newView fills them once and bindView reuses them for
 * each row it binds.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongItemHolder {

    final SongsAdapter adapter;

    TextView nameView;
    TextView artistView;
    TextView positionView;
    TextView sizeView;
    TextView albumView;
    CheckBox favoriteBox;

    SongItemHolder(SongsAdapter adapter) {
        this.adapter = adapter;
    }


}
