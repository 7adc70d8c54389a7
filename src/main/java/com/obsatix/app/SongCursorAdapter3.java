/*
 * Binds local song rows from a cursor and keeps the fragment's playOrder array in step with that
 * cursor. newView builds a view holder for each row. bindView fills the holder, queries
 * AllSongUris by file path for the favorite flag and a fallback duration, and attaches a favorite
 * listener keyed by m_sid. A SongQueryHandler3 receives async query results and reloads playOrder,
 * the column indices and the cursor.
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

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.app.util.Logger;

import java.util.Locale;

/** Binds song rows and refreshes the queue order after query or cursor changes. */
class SongCursorAdapter3 extends SimpleCursorAdapter {
    final SongListFragment4 owner;
    private final AsyncQueryHandler queryHandler;

    /**
     * Column positions are cached by cacheColumnIndices so that bindView skips per-row lookups,
     * and they are refreshed whenever a query result arrives.
     */
    private int songNameIndex, albumIndex, artistIndex, durationIndex, pathIndex;

    public SongCursorAdapter3(SongListFragment4 owner, Context context, Cursor cursor, String[] from, int[] to) {
        super(context, R.layout.song_item, cursor, from, to, FLAG_AUTO_REQUERY);
        this.owner = owner;
        queryHandler = new SongQueryHandler3(this, context.getContentResolver());
        // cacheColumnIndices ignores a null cursor, which leaves every index at 0.
        cacheColumnIndices(cursor);
    }

    /**
     * load song id
     *
     * @param cursor
     */
    void loadSongIds(Cursor cursor) {
        // initial playOrder
        owner.playOrder = new int[cursor.getCount()];
        // playOrder is sized to getCount and filled in cursor order with m_sid values, so index i
        // holds row i's song id; an empty cursor leaves a zero-length array.
        int i = 0;
        if (cursor.moveToFirst()) {
            do {
                owner.playOrder[i++] = cursor.getInt(cursor.getColumnIndex("m_sid"));

            } while (cursor.moveToNext());

        }
    }

    public AsyncQueryHandler getQueryHandler() {
        return queryHandler;
    }

    final void cacheColumnIndices(Cursor cursor) {
        if (cursor != null) {
            songNameIndex = cursor.getColumnIndex("songname");
            artistIndex = cursor.getColumnIndex("atist");
            albumIndex = cursor.getColumnIndex("album");
            durationIndex = cursor.getColumnIndex("d_duration");
            pathIndex = cursor.getColumnIndex("fpath");

        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        Logger.logInfo("", "iii");
        super.changeCursor(cursor);
    }

    /**
     * Takes milliseconds. For example, 125000 gives second 5, minute 2 and wrappedMinute 2, so
     * the result is "02:05". The first field is minute % 60, not whole minutes.
     */
    public String formatDuration(int duration) {
        int second = duration / 1000;
        int minute = second / 60;
        second = second % 60;
        int wrappedMinute = minute % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", wrappedMinute, second);

    }

    @Override
    public void bindView(View rowView, Context context, Cursor cursor) {
        super.bindView(rowView, context, cursor);

        SongViewHolder4 holder = (SongViewHolder4) rowView.getTag();
        // Positions are shown one-based, so row 0 reads "1.".
        holder.position.setText((cursor.getPosition() + 1) + ".");
        holder.name.setText(cursor.getString(songNameIndex));
        holder.album.setText(cursor.getString(albumIndex));
        holder.artist.setText(cursor.getString(artistIndex));
        holder.size.setText(formatDuration(cursor.getInt(durationIndex)));
        // A second query runs for each bound row, looking the song up by its path to read the
        // favorite flag and the stored duration.
        Cursor likeTextCursor = owner.context.getContentResolver().query(AllSongUris.baseUri, new String[]{"_id", "m_favorite", "r_duration"},
                "m_fpath=?", new String[]{cursor.getString(pathIndex)}, null);
        if (likeTextCursor != null) {
            if (likeTextCursor.moveToFirst()) {
                // Cursor durations under 1000 ms count as missing and are replaced by r_duration;
                // for example, 0 falls back to the stored value, while 1500 is kept and shows
                // 00:01.
                int duration = cursor.getInt(durationIndex) < 1000 ? likeTextCursor.getInt(likeTextCursor.getColumnIndex("r_duration")) : cursor.getInt(durationIndex);
                holder.size.setText(formatDuration(duration));
                // Column 1 of the projection is m_favorite, and only the value 1 checks the box;
                // no match or a null cursor leaves it unchecked.
                if (likeTextCursor.getInt(1) == 1) {
                    holder.favorite.setChecked(true);

                } else {
                    holder.favorite.setChecked(false);

                }
            } else {
                holder.favorite.setChecked(false);
            }
            likeTextCursor.close();
        } else {
            holder.favorite.setChecked(false);
        }
        //id that point to mp3 table in database
        holder.favorite.setId(cursor.getInt(cursor.getColumnIndex("m_sid")));
        // A new listener is set on every bind because a reused row view carries another song's
        // checkbox, and the id set just above picks the record to update.
        holder.favorite.setOnClickListener(new FavoriteClickListener4(this));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        SongViewHolder4 holder = new SongViewHolder4(this);
        holder.position = (TextView) view.findViewById(R.id.txtPosition);
        holder.name = (TextView) view.findViewById(R.id.txtName);
        holder.album = (TextView) view.findViewById(R.id.txtAlbum);
        holder.size = (TextView) view.findViewById(R.id.txtSize);
        holder.artist = (TextView) view.findViewById(R.id.txtArtist);
        holder.favorite = (CheckBox) view.findViewById(R.id.chkFavorite);
        view.setTag(holder);

        return view;
    }

}
