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

/**
 * Favorites list adapter; column indexes are read once per cursor through bindColumns.
 */
class SongListAdapter2 extends SimpleCursorAdapter {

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
     * A null cursor leaves the old indexes as they were.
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

    public SongListAdapter2(FavoritesFragment favoritesfragment, Context context, String[] string, int[] is2) {
        super(context, R.layout.song_item, (Cursor) null, string, is2, FLAG_AUTO_REQUERY);
        fragment = favoritesfragment;
        queryHandler = new FavoriteQueryHandler(this, context.getContentResolver());
        // Called with null, so all indexes stay 0 until bindColumns runs with a real cursor.
        bindColumns(null);
    }

    @Override
    public void bindView(View arg0, Context arg1, Cursor data) {
        SongViewHolder3 holder = (SongViewHolder3) arg0.getTag();

        // set the view holder data: position, album, artist and title
        holder.titleView.setText((data.getPosition() + 1) + ".");
        // View names and columns are crossed on purpose with newView's mapping, so together they
        // put each value into its matching TextView.
        holder.pathView.setText(data.getString(albumColumn));
        holder.albumView.setText(data.getString(artistColumn));
        holder.artistView.setText(data.getString(titleColumn));
        holder.durationView.setText(formatDuration(data
                .getInt(durationColumn)));
        if (data.getInt(favoriteColumn) == 1) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // The check box id holds the song id from column 0 for the toggle listener.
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
        // Example: 245000 ms gives 245 s, shown as 04:05.
        duration = duration / 1000;
        int minutes = duration / 60;
        int seconds = duration % 60;
        // Hours are dropped, so 3725000 ms shows 02:05.
        minutes = minutes % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minutes,
                seconds);
    }

    @Override
    public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
        //init our views
        View v = super.newView(arg0, arg1, arg2);

        // put the views to our holder obj
        SongViewHolder3 holder = new SongViewHolder3(this);
        // Paired with bindView's crossed names; change both together.
        holder.artistView = (TextView) v.findViewById(R.id.txtName);
        holder.pathView = (TextView) v.findViewById(R.id.txtAlbum);
        holder.albumView = (TextView) v.findViewById(R.id.txtArtist);
        holder.titleView = (TextView) v.findViewById(R.id.txtPosition);
        holder.durationView = (TextView) v.findViewById(R.id.txtSize);
        holder.checkBox = (CheckBox) v.findViewById(R.id.chkFavorite);

        // tag our holder obj, to avoid future findviewbyid()
        v.setTag(holder);

        // and return em
        return v;
    }
}
