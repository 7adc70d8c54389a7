/*
 * Holds the name TextView of one playlist row and is stored as the row's tag.
 */
package com.obsatix.app;

import android.widget.TextView;

class PlaylistViewHolder{
    final PlaylistFragment fragment;
    TextView nameView;
    PlaylistViewHolder(PlaylistFragment playlistFragment)
    {
        fragment = playlistFragment;
    }
}
