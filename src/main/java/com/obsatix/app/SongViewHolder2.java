/*
 * Keeps the views of one song row as its tag, so SongCursorAdapter2.bindView fills them without
 * lookups.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongViewHolder2{
    final SongCursorAdapter2 adapter;
    TextView nameView, albumView, artistView, positionView, durationView;
    CheckBox favoriteCheck;
    SongViewHolder2(SongCursorAdapter2 mAdapter)
    {
        adapter = mAdapter;
    }
}
