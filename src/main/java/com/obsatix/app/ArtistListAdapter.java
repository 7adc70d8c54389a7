package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatix.app.util.Logger;

/**
 * Reads columns by position: 1 is the artist name and 2 is the count(*) of that artist's songs.
 */
class ArtistListAdapter extends SimpleCursorAdapter {
    private final AsyncQueryHandler queryHandler;
    final ArtistListFragment fragment;

    public AsyncQueryHandler getQueryHandler() {
        return this.queryHandler;
    }

    public ArtistListAdapter(ArtistListFragment artistList, Context context, String[] from, int[] to) {
        super(context, R.layout.n_list_item_artist, null, from, to, FLAG_AUTO_REQUERY);
        this.fragment = artistList;
        this.queryHandler = new ArtistQueryHandler(this, context.getContentResolver());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ArtistViewHolder songListAdapter = (ArtistViewHolder) view.getTag();
        // Uses "Song" for a count of 1 or less and "Songs" above 1, so "1 Song" but "3 Songs".
        if (cursor.getInt(2) > 1) {
            songListAdapter.songCount.setText(cursor.getInt(2) + " Songs");
        } else {
            songListAdapter.songCount.setText(cursor.getInt(2) + " Song");
        }
        songListAdapter.artistName.setText(cursor.getString(1));
    }

    @Override 
    public Object getItem(int i) {
        Logger.logInfo("", "iii");
        return super.getItem(i);
    }

    @Override 
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        ArtistViewHolder songListAdapter = new ArtistViewHolder(this);
        songListAdapter.artistName = (TextView) view.findViewById(R.id.txtArtist);
        songListAdapter.songCount = (TextView) view.findViewById(R.id.txtSongCount);
        view.setTag(songListAdapter);
        return view;
    }
}
