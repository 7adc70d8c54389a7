/*
 * Binds cursor rows to a list item layout, keeping a holder of the row's two text views in its tag
 * so bindView only has to set text. newView inflates the row and attaches the holder. bindView
 * then shows column 1 as the name and column 2 as an integer count. The adapter starts with no
 * cursor and creates a query handler bound to itself, which callers reach through getQueryHandler.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

/**
 * Album查询Adapter
 */
class AlbumListAdapter extends SimpleCursorAdapter {

    final AlbumListFragment owner;

    // 异步查询处理器
    private final AsyncQueryHandler queryHandler;

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    public AlbumListAdapter(final AlbumListFragment owner, final Context context, final String[] keys, final int[] ids) {
        // The cursor starts as null, so the list stays empty until a cursor is supplied later.
        super(context, R.layout.n_list_item_artist, null, keys, ids, FLAG_AUTO_REQUERY);
        this.owner = owner;
        queryHandler = new ArtistQueryHandler(this, context.getContentResolver());
    }

    // 绑定view
    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // Every row view passed in here was built by newView, which is what sets this tag.
        final ArtistViewHolder holder = (ArtistViewHolder) view.getTag();

        // The count is turned into a string by concatenation, because setText(int) would treat the
        // number as a resource id.
        holder.songCount.setText(cursor.getInt(2) + "");
        holder.artistName.setText(cursor.getString(1));
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        final ArtistViewHolder holder = new ArtistViewHolder(this);
        holder.artistName = (TextView) view.findViewById(R.id.txtArtist);
        holder.songCount = (TextView) view.findViewById(R.id.txtSongCount);
        view.setTag(holder);

        return view;
    }
}
