/*
 * Shows an album's songs in song_item rows, one per cursor row. The adapter starts with no cursor,
 * so bindView only runs once the query handler has a result. The handler then refreshes the
 * private column indices before it swaps the cursor in. newView creates one AlbumViewHolder per
 * row view and bindView fills it, so both must use that holder type.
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

class AlbumSongListAdapter extends SimpleCursorAdapter
{

    /**
     * Made once in the constructor; the fragment uses it to start queries.
     */
    private final AsyncQueryHandler queryHandler;
    /**
     * Column positions in the current cursor; they stay 0 until a cursor arrives.
     */
    private int titleIndex;
    private int artistIndex;
    private int albumIndex;
    private int durationIndex;
    private int favoriteIndex;
    final AlbumSongListFragment owner;


    // lets the query handler refresh the private column indices
    static void applyColumnIndices(AlbumSongListAdapter adapter, Cursor cursor)
    {
        adapter.updateColumnIndices(cursor);
    }


    public AsyncQueryHandler getQueryHandler()
    {
        return queryHandler;
    }

    private void updateColumnIndices(Cursor cursor)
    {
        if (cursor != null) {
            titleIndex = cursor.getColumnIndex("m_title");
            artistIndex = cursor.getColumnIndex("m_artist");
            albumIndex = cursor.getColumnIndex("m_album");
            durationIndex = cursor.getColumnIndex("r_duration");
            favoriteIndex=cursor.getColumnIndex("m_favorite");

        }
    }

    /**
     * There is no cursor yet, so updateColumnIndices(null) leaves every index unchanged.
     */
    public AlbumSongListAdapter(AlbumSongListFragment owner, Context context, String from[], int to[])
    {
        super(context, R.layout.song_item, null, from, to, FLAG_AUTO_REQUERY);
        this.owner = owner;
        queryHandler = new AlbumQueryHandler(this, context.getContentResolver());
        updateColumnIndices(null);
    }

    public String formatDuration(int d)
    {
        int time = d;
        // Converts milliseconds to mm:ss with hours dropped: 185,000 ms shows "03:05", and
        // 3,725,000 ms is 3725 s, 62 min, then 2 min 5 s, shown as "02:05".
        int second = time / 1000;
        int minute = second / 60;
        second %= 60;
        minute %= 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }




    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        AlbumViewHolder alnumVhl = (AlbumViewHolder)view.getTag();
        // Cursor positions start at 0, so the third row shows "3.".
        int i = 1 + cursor.getPosition();
        alnumVhl.positionView.setText((new StringBuilder()).append(i).append(".").toString());
        alnumVhl.albumView.setText(cursor.getString(albumIndex));
        alnumVhl.artistView.setText(cursor.getString(artistIndex));
        alnumVhl.titleView.setText(cursor.getString(titleIndex));




        // r_duration is read as milliseconds for formatDuration.
        int duration = cursor.getInt(durationIndex);
        alnumVhl.sizeView.setText(formatDuration(duration));



        // Only 1 ticks the box and every other value clears it, so a recycled row never keeps an
        // old tick.
        int favoriteInt = cursor.getInt(favoriteIndex);
        if (favoriteInt == 1)
            alnumVhl.favoriteBox.setChecked(true);
        else
            alnumVhl.favoriteBox.setChecked(false);
        // the checkbox id carries the song id
        alnumVhl.favoriteBox.setId(cursor.getInt(0));
        // A new listener is made on each bind; it reads the song id back from the box id.
        alnumVhl.favoriteBox.setOnClickListener(new AlbumFavoriteClickListener(this));
    }




    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        // The base class inflates song_item; the holder keeps its child views so bindView skips
        // findViewById.
        View view = super.newView(context, cursor, viewgroup);

        AlbumViewHolder albumVlh = new AlbumViewHolder(this);
        albumVlh.titleView = (TextView)view.findViewById(R.id.txtName);
        albumVlh.albumView = (TextView)view.findViewById(R.id.txtAlbum);
        albumVlh.artistView = (TextView)view.findViewById(R.id.txtArtist);
        albumVlh.positionView = (TextView)view.findViewById(R.id.txtPosition);
        albumVlh.favoriteBox = (CheckBox)view.findViewById(R.id.chkFavorite);
        albumVlh.sizeView=(TextView)view.findViewById(R.id.txtSize);
        view.setTag(albumVlh);

        return view;
    }



}
