/*
 * Binds song rows from a cursor, showing position, title, artist, album, duration and a favorite
 * checkbox. The cursor starts null and arrives later: AdapterUpdateHandler calls loadSongIds, then
 * cacheColumnIndices, then changeCursor, so the column fields are set before rows bind. Each bind
 * looks up the favorite flag by file path and attaches a FavoriteClickListener3 that writes the
 * flag back.
 */
package com.obsatix.app;

import android.content.ContentResolver;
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

public class SongCursorAdapter2 extends SimpleCursorAdapter{


    /**
     * Column indices in the current cursor, refreshed by cacheColumnIndices; getColumnIndex gives
     * -1 for a missing column.
     */
    private int titleColumn;
    private int artistColumn;
    private int albumColumn;
    private int pathColumn;
    private int durationColumn;

    /**
     * Rebuilds SongListFragment3.songIds with one m_sid per cursor row, in cursor order.
     * The array is sized from getCount, so an empty cursor gives a zero-length array.
     */
    public void loadSongIds(Cursor cursor)
    {
        SongListFragment3.songIds = new int[cursor.getCount()];
        int count = 0;
        if(cursor.moveToFirst()) {
            do {

                SongListFragment3.songIds[count] = cursor.getInt(cursor.getColumnIndex("m_sid"));
                count++;

            } while (cursor.moveToNext());
        }
    }

    /**
     * For a null cursor nothing changes, and the earlier indices stay in place.
     */
    final void cacheColumnIndices(Cursor cursor) {

        if(cursor != null) {
            titleColumn = cursor.getColumnIndex("m_title");
            artistColumn = cursor.getColumnIndex("m_artist");
            albumColumn = cursor.getColumnIndex("m_album");
            durationColumn = cursor.getColumnIndex("r_duration");
            pathColumn = cursor.getColumnIndex("m_fpath");
        }
    }
    /**
     * Turns milliseconds into "mm:ss" with minutes taken modulo 60, so hours are dropped: 3725000
     * ms gives 3725 s, 5 s and 62 % 60 = 2 min, shown as "02:05".
     */
    public String formatDuration(int duration) {
        int dur = duration / 1000;
        int sec = dur % 60;
        int minute = (dur / 60) % 60;

        return String.format(Locale.getDefault(), "%02d:%02d", minute, sec).toString();
    }



    public SongCursorAdapter2(Context context, String[] fields, int[] fieldResId)
    {
        // No cursor is given here; rows appear only once changeCursor supplies one.
        // R.layout.song_item is the row layout that newView inflates.
        super(context, R.layout.song_item, null,
                fields, fieldResId, FLAG_AUTO_REQUERY);
    }

    @Override
    public void bindView(View row, Context context, Cursor cursor)
    {
        // setup individual rows
        SongViewHolder2 holder = (SongViewHolder2) row.getTag();
        // Cursor positions start at zero, so the first row reads "1.".
        holder.positionView.setText(String.valueOf(cursor.getPosition() + 1) + ".");
        holder.albumView.setText(cursor.getString(albumColumn));
        holder.artistView.setText(cursor.getString(artistColumn));
        holder.nameView.setText(cursor.getString(titleColumn));
        holder.durationView.setText(formatDuration(cursor.getInt(durationColumn)));

        //add checkbox
        holder.favoriteCheck.setId(cursor.getInt(1));
        // The checkbox id set just above from column 1 is the _id that FavoriteClickListener3
        // later updates.
        ContentResolver contentResolver = context.getContentResolver();
        Cursor favoriteCursor = contentResolver.query(AllSongUris.baseUri, new String[] {"_id", "m_favorite"},
                "m_fpath=?", new String[] { cursor.getString(pathColumn)}, null);
        // Every branch sets the checked state, so a recycled row never keeps the previous song's
        // mark; a missing or empty result counts as not favorite.
        if(favoriteCursor != null) {
            if (favoriteCursor.moveToFirst())
                if (favoriteCursor.getInt(1) == 1)
                    holder.favoriteCheck.setChecked(true);
                else
                    holder.favoriteCheck.setChecked(false);
            else
                holder.favoriteCheck.setChecked(false);
            favoriteCursor.close();
        }
        else
            holder.favoriteCheck.setChecked(false);
        // A new listener is attached on each bind and replaces the one left from the row's
        // previous song.
        holder.favoriteCheck.setOnClickListener(new FavoriteClickListener3(this, context));
    }

    @Override
    public Object getItem(int n){
        Logger.logInfo("","iii");
        return super.getItem(n);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // super.newView inflates the row layout; keeping its views in a tag lets bindView skip
        // lookups.
        View view = super.newView(context, cursor, parent);
        SongViewHolder2 holder = new SongViewHolder2(this);
        holder.nameView = (TextView) view.findViewById(R.id.txtName);
        holder.albumView = (TextView) view.findViewById(R.id.txtAlbum);
        holder.artistView = (TextView) view.findViewById(R.id.txtArtist);
        holder.positionView = (TextView) view.findViewById(R.id.txtPosition);
        holder.durationView = (TextView) view.findViewById(R.id.txtSize);
        holder.favoriteCheck = (CheckBox) view.findViewById(R.id.chkFavorite);
        view.setTag(holder);
        return view;
    }
}
