/*
 * Cursor adapter for the favorites list. It starts with no cursor and creates a
 * FavoriteQueryHandler over the content resolver, which the fragment uses to start its query.
 * newView inflates R.layout.song_item and caches the child views in a SongViewHolder3 tag.
 * bindView fills those views using the column indexes kept by bindColumns, which must have seen a
 * real cursor before rows are bound.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Locale;

class SongListAdapter2 extends SimpleCursorAdapter {

    /**
     * Column indexes into the current cursor; they stay 0 until bindColumns gets a non-null
     * cursor.
     */
    private int titleColumn;
    private int artistColumn;
    private int albumColumn;
    private int durationColumn;
    private int favoriteColumn;
    final FavoritesFragment fragment;

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    private final AsyncQueryHandler queryHandler;

    /**
     * A null cursor leaves the previous indexes in place, and a missing column gives -1.
     */
    void bindColumns(Cursor cursor) {
        if (cursor != null) {
            titleColumn = cursor.getColumnIndex("m_title");
            artistColumn = cursor.getColumnIndex("m_artist");
            albumColumn = cursor.getColumnIndex("m_album");
            durationColumn = cursor.getColumnIndex("r_duration");
            favoriteColumn = cursor.getColumnIndex("m_favorite");
        }
    }

    public SongListAdapter2(FavoritesFragment fragment, Context context, String[] from, int[] to) {
        // FLAG_AUTO_REQUERY registers a content observer so the adapter requeries when the
        // cursor's data changes.
        super(context, R.layout.song_item, (Cursor) null, from, to, FLAG_AUTO_REQUERY);
        this.fragment = fragment;
        queryHandler = new FavoriteQueryHandler(this, context.getContentResolver());
        bindColumns(null);
    }

    @Override
    public void bindView(View view, Context context, Cursor data) {
        SongViewHolder3 holder = (SongViewHolder3) view.getTag();

        // set the view holder data: position, album, artist and title
        holder.positionView.setText((data.getPosition() + 1) + ".");
        holder.albumView.setText(data.getString(albumColumn));
        holder.artistView.setText(data.getString(artistColumn));
        holder.titleView.setText(data.getString(titleColumn));
        holder.durationView.setText(formatDuration(data
                .getInt(durationColumn)));
        if (data.getInt(favoriteColumn) == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // Each bind replaces the check box id and listener, because recycled views still carry
        // those from their previous row.
        holder.checkBox.setId(data.getInt(0));
        holder.checkBox.setOnClickListener(new FavoriteToggleListener(this));
    }

    /**
     * format given duration into 00:00 format
     *
     * @param duration duration in milliseconds
     * @return Formatted time.
     */
    public String formatDuration(int duration) {
        // Integer division drops milliseconds and then hours. For example, 3,725,000 ms gives 3725
        // s, which is 62 min 5 s; 62 % 60 is 2, so the result is "02:05".
        duration = duration / 1000;
        int minutes = duration / 60;
        int seconds = duration % 60;
        minutes = minutes % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes,
                seconds);
    }

    /**
     * super.newView inflates the layout passed to the constructor.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        //init our views
        View v = super.newView(context, cursor, parent);

        // put the views to our holder obj
        SongViewHolder3 holder = new SongViewHolder3(this);
        holder.titleView = (TextView) v.findViewById(R.id.txtName);
        holder.albumView = (TextView) v.findViewById(R.id.txtAlbum);
        holder.artistView = (TextView) v.findViewById(R.id.txtArtist);
        holder.positionView = (TextView) v.findViewById(R.id.txtPosition);
        holder.durationView = (TextView) v.findViewById(R.id.txtSize);
        holder.checkBox = (CheckBox) v.findViewById(R.id.chkFavorite);

        // tag our holder obj, to avoid future findviewbyid()
        v.setTag(holder);

        // and return em
        return v;
    }
}
