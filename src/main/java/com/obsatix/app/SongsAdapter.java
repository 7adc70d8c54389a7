/*
 * Binds cache-table rows to song_item views, loading the cursor off the UI thread through a
 * SongsQueryHandler. Column indices are looked up once per cursor in updateColumnIndices, not on
 * every bind. newView stores a SongItemHolder as each view's tag, and bindView reads it to set
 * position, album, artist, name and a formatted duration.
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

class SongsAdapter extends SimpleCursorAdapter {

    /**
     * These hold -1 when a column is missing, and 0 until a non-null cursor has been seen.
     */
    private int songNameColumn;
    private int artistColumn;
    private int albumColumn;
    private int durationColumn;

    final DownloadedFragment fragment;

    private final AsyncQueryHandler queryHandler;

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    /**
     * Must run for every new cursor before rows bind; a null cursor leaves the old indices.
     */
    void updateColumnIndices(Cursor cursor) {
        if (cursor != null) {
            songNameColumn = cursor.getColumnIndex("songname");
            artistColumn = cursor.getColumnIndex("atist");
            albumColumn = cursor.getColumnIndex("album");
            durationColumn = cursor.getColumnIndex("d_duration");
        }
    }

    public SongsAdapter(DownloadedFragment fragment, Context context,
            Cursor c, String[] from, int[] to) {
        // Requeried on each change of the cache table, so a moved or deleted song leaves the list.
        super(context, R.layout.song_item, c, from,
                to, FLAG_AUTO_REQUERY);
        this.fragment = fragment;
        queryHandler = new SongsQueryHandler(this, context.getContentResolver());

        // DownloadedFragment passes a null cursor, so real indices come only when
        // SongsQueryHandler delivers one.
        updateColumnIndices(c);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        SongItemHolder item = (SongItemHolder) view.getTag();

        // Shows a 1-based number: the row at cursor position 0 shows "1.".
        item.positionView.setText((cursor.getPosition() + 1) + ".");

        item.albumView.setText(cursor.getString(albumColumn));
        item.artistView.setText(cursor.getString(artistColumn));
        item.nameView.setText(cursor.getString(songNameColumn));

        // The size view actually shows the duration from "d_duration".
        item.sizeView.setText(formatDuration(cursor.getInt(durationColumn)));

        // Favorites are hidden on every row of this list.
        item.favoriteBox.setVisibility(View.GONE);
    }

    /**
     * Turns milliseconds into mm:ss, dropping whole hours; 3725000 ms gives 3725 s, then 62 min
     * and 5 s, then 62 % 60 = 2, so "02:05".
     */
    public String formatDuration(final int duration) {
        final int total_seconds = duration / 1000;
        final int total_minutes = total_seconds / 60;
        final int seconds = total_seconds % 60;
        final int minutes = total_minutes % 60;
        return String.format(Locale.getDefault(), "%02d:%02d",
                minutes, seconds);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent inflates song_item; the holder is tagged on that view.
        final View v = super.newView(context, cursor, parent);
        final SongItemHolder holder = new SongItemHolder(this);

        holder.nameView = (TextView) v.findViewById(R.id.txtName);
        holder.albumView = (TextView) v.findViewById(R.id.txtAlbum);
        holder.artistView = (TextView) v.findViewById(R.id.txtArtist);
        holder.positionView = (TextView) v.findViewById(R.id.txtPosition);
        holder.sizeView = (TextView) v.findViewById(R.id.txtSize);
        holder.favoriteBox = (CheckBox) v.findViewById(R.id.chkFavorite);

        v.setTag(holder);

        return v;
    }

}
