/*
 * Shows one row per genre, with its name and song count, from a cursor loaded off the UI thread.
 * GenresFragment starts the query through getQueryHandler, and GenresQueryHandler swaps the
 * finished cursor in. newView stores a GenreItemHolder as each row's tag, and bindView reads that
 * tag to fill the row.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatix.app.util.Logger;

class GenresAdapter extends SimpleCursorAdapter {

    final GenresFragment fragment;


    private final AsyncQueryHandler queryHandler;

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public GenresAdapter(GenresFragment fragment, Context context, String[] from,
                         int[] to) {
        // The adapter starts with no cursor; the from and to arrays go unused because bindView
        // fills the views itself.
        super(context, R.layout.n_list_item_artist, null, from, to, FLAG_AUTO_REQUERY);
        this.fragment = fragment;
        queryHandler = new GenresQueryHandler(this, context.getContentResolver());

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        GenreItemHolder item = (GenreItemHolder) view.getTag();

        // Index 2 is the "count(*)" column and index 1 is "m_genres", following the projection in
        // GenresFragment.queryGenres.
        item.songCountView.setText("" + cursor.getInt(2));

        String genre = cursor.getString(1);
        // A null genre is shown as the text "null" rather than leaving the view blank.
        if (genre == null) {
            genre = "null";
        }

        item.genreNameView.setText(genre);


    }

    @Override
    public Object getItem(int position) {
        Logger.logInfo("","iii");
        return super.getItem(position);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent class inflates the artist row layout; its artist and count views are reused
        // for genre name and count.
        final View v = super.newView(context, cursor, parent);
        final GenreItemHolder holder = new GenreItemHolder(this);

        holder.genreNameView = (TextView) v
                .findViewById(R.id.txtArtist);
        holder.songCountView = (TextView) v
                .findViewById(R.id.txtSongCount);

        // The tag is what bindView casts back, so every view it binds must have come from here.
        v.setTag(holder);

        return v;
    }

}
