/*
 * Holds the row views that newView finds once and stores as the row tag, so that bindView reuses
 * them.
 */
package com.obsatix.app;

import android.widget.CheckBox;
import android.widget.TextView;

class SongViewHolder4 {
    final SongCursorAdapter3 owner;
    TextView position, name, artist, size, album;
    CheckBox favorite;

    SongViewHolder4(SongCursorAdapter3 owner) {
        this.owner = owner;
    }
}
