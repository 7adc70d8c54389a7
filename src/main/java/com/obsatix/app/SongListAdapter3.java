/*
 * Shows songs in song_item rows, one per cursor row, for the song list fragment. It may start with
 * a cursor, whose column indices are read at once. Later its query handler loads a cursor in the
 * background and refreshes the indices before swapping it in. newView creates a holder per row
 * view and bindView fills it, so both must use SongViewHolder6.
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

class SongListAdapter3 extends SimpleCursorAdapter{

    /**
     * Made once in the constructor; the fragment uses it to start queries.
     */
    private final AsyncQueryHandler queryHandler;
    /**
     * Column positions in the current cursor; they must be refreshed whenever the cursor changes.
     */
    private int titleIndex;
    private int artistIndex;
    private int albumIndex;
    private int durationIndex;
    private int favoriteIndex;
    final SongListFragment5 owner;


    // lets the query handler refresh the private column indices
    static void applyColumnIndices(SongListAdapter3 adapter, Cursor cursor)
    {
        adapter.updateColumnIndices(cursor);
    }

    public AsyncQueryHandler getQueryHandler()
    {
        return queryHandler;
    }

    private void updateColumnIndices(Cursor cursor)
    {
        if(cursor != null)
        {
            titleIndex = cursor.getColumnIndex("m_title");
            artistIndex = cursor.getColumnIndex("m_artist");
            albumIndex = cursor.getColumnIndex("m_album");
            durationIndex = cursor.getColumnIndex("r_duration");
            favoriteIndex = cursor.getColumnIndex("m_favorite");

        }
    }

    public SongListAdapter3(SongListFragment5 owner,  Context context, Cursor cursor, String from[], int to[])
    {
        super(context, R.layout.song_item, cursor, from, to, FLAG_AUTO_REQUERY);
        this.owner = owner;
        queryHandler = new SongQueryHandler4(this, context.getContentResolver());
        // A null cursor leaves the indices at 0 until the handler delivers one.
        updateColumnIndices(cursor);
    }



    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        SongViewHolder6 songVhl = (SongViewHolder6)view.getTag();
        // Positions start at 0, so row 0 shows "1.".
        int i = 1 + cursor.getPosition();
        songVhl.positionView.setText((new StringBuilder()).append(i).append(".").toString());
        songVhl.albumView.setText(cursor.getString(albumIndex));
        songVhl.artistView.setText(cursor.getString(artistIndex));
        songVhl.titleView.setText(cursor.getString(titleIndex));



        // r_duration holds milliseconds, turned into mm:ss by formatDuration.
        int duration = cursor.getInt(durationIndex);
        songVhl.sizeView.setText(formatDuration(duration));




        // Only 1 ticks the box and every other value clears it, so a recycled row never keeps an
        // old tick.
        int favoriteInt = cursor.getInt(favoriteIndex);
        if (favoriteInt == 1)
            songVhl.favoriteBox.setChecked(true);
        else
            songVhl.favoriteBox.setChecked(false);
        // the checkbox id carries the song id
        songVhl.favoriteBox.setId(cursor.getInt(0));
        // A fresh listener is made on each bind; it reads the song id from the box id.
        songVhl.favoriteBox.setOnClickListener(new FavoriteClickListener5(this));
    }


    public String formatDuration(int duration)
    {
        int time = duration;
        // 185,000 ms is 185 s, so 3 min 5 s, shown "03:05"; hours drop out, so 3,725,000 ms shows
        // "02:05".
        int second = time / 1000;
        int minute = second / 60;
        second %= 60;
        minute %= 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // The base class inflates song_item; the holder keeps its child views so bindView avoids
        // lookups.
        View view = super.newView(context, cursor, viewgroup);

        SongViewHolder6 songVhl = new SongViewHolder6(this);
        songVhl.titleView = (TextView)view.findViewById(R.id.txtName);
        songVhl.albumView = (TextView)view.findViewById(R.id.txtAlbum);
        songVhl.artistView = (TextView)view.findViewById(R.id.txtArtist);
        songVhl.positionView = (TextView)view.findViewById(R.id.txtPosition);
        songVhl.favoriteBox = (CheckBox)view.findViewById(R.id.chkFavorite);
        songVhl.sizeView=(TextView)view.findViewById(R.id.txtSize);
        view.setTag(songVhl);

        return view;
    }


}
