/*
 * Lists genres with song counts and opens GenresListPager_1 for the genre that was tapped. The
 * adapter is created in onActivityCreated and the async query starts right away; the rows arrive
 * through GenresQueryHandler. The column order of the projection is relied on both by
 * GenresAdapter.bindView and by onItemClick, and the adapter's cursor is closed in onDestroy.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

public class GenresFragment extends ListFragment implements
        AdapterView.OnItemClickListener {

    private Context context;
    private GenresAdapter genresAdapter;

    public static GenresFragment newInstance() {
        return new GenresFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No genres classification");
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // The empty arrays are enough because GenresAdapter.bindView sets each view by hand.
        genresAdapter = new GenresAdapter(this, context, new String[] {},
                new int[] {});
        setListAdapter(genresAdapter);
        queryGenres(genresAdapter.getQueryHandler());

    }

    private void queryGenres(final AsyncQueryHandler queryHandler) {
        if (queryHandler != null) {
            // The positions matter: 0 is "_id", 1 is "m_genres" and 2 is "count(*)", and these are
            // read by index elsewhere; rows come by "_id desc".
            queryHandler.startQuery(0, null, AllSongUris.genreUri,
                    new String[] { "_id", "m_genres",
                            "count(*)" }, null, null,
                    "_id desc");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (genresAdapter != null && genresAdapter.getCursor() != null) {
            genresAdapter.getCursor().close();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Clicks that arrive before onActivityCreated has made the adapter are dropped.
        if (genresAdapter == null) {
            return;
        }

        // The adapter returns its cursor moved to the clicked row.
        Cursor current = (Cursor) genresAdapter.getItem(position);

        Intent intent = new Intent(getActivity(), GenresListPager_1.class);

        // A null genre is sent as "NULL" in upper case, unlike the "null" shown in the list.
        String genres = current.getString(1);
        if (genres == null) {
            genres = "NULL";
        }

        // GenresListPager_1 receives the genre name under the "_genres" key.
        intent.putExtra("_genres", genres);

        startActivity(intent);
    }

}
