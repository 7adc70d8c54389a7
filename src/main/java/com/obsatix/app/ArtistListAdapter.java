/*
 * Shows one row per artist from a cursor that starts out null and is filled in later, when the
 * ArtistQueryHandler built in the constructor swaps in the query result. newView attaches an
 * ArtistViewHolder to each inflated row, so bindView can set the name and song count without
 * looking the views up again.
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

class ArtistListAdapter extends SimpleCursorAdapter {
    private final AsyncQueryHandler queryHandler;
    final ArtistListFragment fragment;

    public AsyncQueryHandler getQueryHandler() {
        return this.queryHandler;
    }

    public ArtistListAdapter(ArtistListFragment fragment, Context context, String[] from, int[] to) {
        // The cursor is null until a query completes, so the list starts empty; ArtistListFragment
        // passes empty from and to arrays, so bindView fills each row itself.
        super(context, R.layout.n_list_item_artist, null, from, to, FLAG_AUTO_REQUERY);
        this.fragment = fragment;
        this.queryHandler = new ArtistQueryHandler(this, context.getContentResolver());
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ArtistViewHolder holder = (ArtistViewHolder) view.getTag();
        // Column 2 holds the song count and column 1 the artist name, in the order of the
        // projection in ArtistListFragment.queryArtists; a count of 3 shows "3 Songs", while 1 or
        // 0 shows "1 Song" or "0 Song".
        if (cursor.getInt(2) > 1) {
            holder.songCount.setText(cursor.getInt(2) + " Songs");
        } else {
            holder.songCount.setText(cursor.getInt(2) + " Song");
        }
        holder.artistName.setText(cursor.getString(1));
    }

    @Override 
    public Object getItem(int position) {
        Logger.logInfo("", "iii");
        return super.getItem(position);
    }

    @Override 
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = super.newView(context, cursor, viewGroup);
        ArtistViewHolder holder = new ArtistViewHolder(this);
        holder.artistName = (TextView) view.findViewById(R.id.txtArtist);
        holder.songCount = (TextView) view.findViewById(R.id.txtSongCount);
        view.setTag(holder);
        return view;
    }
}
