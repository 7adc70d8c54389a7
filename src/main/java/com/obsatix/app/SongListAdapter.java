/*
 * Shows the song library rows, starting with no cursor and filling in when SongQueryHandler
 * delivers a query result. Column indexes are looked up by name once per cursor in bindColumns,
 * which must run before changeCursor so bindView reads the new cursor's columns. newView caches
 * each row's views in a SongViewHolder; bindView fills them and wires the favorite checkbox to
 * FavoriteClickListener.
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

class SongListAdapter extends SimpleCursorAdapter {
    private final AsyncQueryHandler queryHandler;
    final SongListFragment fragment;

    public AsyncQueryHandler getQueryHandler() {
        return this.queryHandler;
    }

    /**
     * A null cursor leaves the indexes as they were; a column missing from the cursor gives -1.
     */
    void bindColumns(Cursor cursor) {
        if (cursor != null) {
            this.titleIndex = cursor.getColumnIndex("m_title");
            this.artistIndex = cursor.getColumnIndex("m_artist");
            this.albumIndex = cursor.getColumnIndex("m_album");
            this.durationIndex = cursor.getColumnIndex("r_duration");
            this.favoriteIndex = cursor.getColumnIndex("m_favorite");
        }
    }

    public SongListAdapter(SongListFragment fragment, Context context, String[] from, int[] to) {
        super(context, R.layout.song_item, (Cursor) null, from, to, FLAG_AUTO_REQUERY);
        this.fragment = fragment;
        this.queryHandler = new SongQueryHandler(this, context.getContentResolver());
        // With a null cursor this changes nothing, so the indexes stay at their default of 0 until
        // a result arrives.
        bindColumns(null);
    }

    /**
     * Drops the milliseconds, then shows minutes and seconds with minutes taken modulo 60: 215000
     * ms is 215 s, 3 min 35 s, "03:35", and 3725000 ms, 62 min 5 s, gives "02:05".
     */
    public String formatDuration(int totalMilliseconds) {
        int totalSeconds = totalMilliseconds / 1000;
        int totalMinutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", totalMinutes % 60, seconds);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SongViewHolder holder = (SongViewHolder) view.getTag();
        // The number shown is the cursor position plus one, so the first row reads "1.".
        holder.positionText.setText((cursor.getPosition() + 1) + ".");
        holder.albumText.setText(cursor.getString(this.albumIndex));
        holder.artistText.setText(cursor.getString(this.artistIndex));
        holder.titleText.setText(cursor.getString(this.titleIndex));
        holder.durationText.setText(formatDuration(cursor.getInt(this.durationIndex)));
        // Only a stored value of exactly 1 checks the box; the state is set on each bind because
        // rows are reused for other songs.
        if (cursor.getInt(this.favoriteIndex) == 1) {
            holder.favoriteCheck.setChecked(true);
        } else {
            holder.favoriteCheck.setChecked(false);
        }
        // the checkbox id carries the song row id for the favorite update
        holder.favoriteCheck.setId(cursor.getInt(0));
        // A new listener goes on with each bind and replaces the one from the row's earlier use.
        holder.favoriteCheck.setOnClickListener(new FavoriteClickListener(this));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        SongViewHolder holder = new SongViewHolder(this);
        holder.titleText = (TextView) view.findViewById(R.id.txtName);
        holder.albumText = (TextView) view.findViewById(R.id.txtAlbum);
        holder.artistText = (TextView) view.findViewById(R.id.txtArtist);
        holder.positionText = (TextView) view.findViewById(R.id.txtPosition);
        holder.durationText = (TextView) view.findViewById(R.id.txtSize);
        holder.favoriteCheck = (CheckBox) view.findViewById(R.id.chkFavorite);
        view.setTag(holder);
        return view;
    }

    /**
     * Column indexes for the current cursor, set by bindColumns.
     */
    private int titleIndex;
    private int artistIndex;
    private int albumIndex;
    private int durationIndex;
    private int favoriteIndex;
}
