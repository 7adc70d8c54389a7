/*
 * Holds the two text views of a genre row so that GenresAdapter binds without looking them up
 * again.
 */
package com.obsatix.app;

import android.widget.TextView;

class GenreItemHolder {

    final GenresAdapter adapter;

    TextView genreNameView;
    TextView songCountView;


    GenreItemHolder(GenresAdapter adapter) {
        this.adapter = adapter;
    }


}
