/*
 * Lists the artists found in the song library and opens ArtistTracksPager for the artist tapped.
 * Once the activity exists, it builds an ArtistListAdapter, sets it as the list adapter and starts
 * an asynchronous grouped query through the adapter's handler; the result reaches the adapter
 * through ArtistQueryHandler. onCreate must set the context before onActivityCreated uses it to
 * build the adapter.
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

public class ArtistListFragment extends ListFragment implements AdapterView.OnItemClickListener {
    private ArtistListAdapter adapter = null;
    private Context context;

    public static ArtistListFragment newInstance() {
        return new ArtistListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No artist classification");
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Single choice mode lets the tapped row stay marked.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        adapter = new ArtistListAdapter(this, this.context, new String[0], new int[0]);
        setListAdapter(adapter);
        queryArtists(adapter.getQueryHandler());
    }

    private void queryArtists(AsyncQueryHandler queryHandler) {
        if (queryHandler != null) {
            // Token 0 and a null cookie come back unused to ArtistQueryHandler; rows are ordered
            // by _id descending, and the projection order fixes the column indexes that
            // ArtistListAdapter.bindView reads.
            queryHandler.startQuery(0, null, AllSongUris.artistUri, new String[]{"_id", "m_artist", "count(*)"}, null, null, "_id desc");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds the cursor it got from the query, so it is closed here; if the query
        // never returned there is none to close.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.adapter != null) {
            try {
                // The adapter's item is its cursor moved to the tapped row, so m_artist is read
                // from that row; any failure is only printed and no activity starts.
                Cursor item = (Cursor) this.adapter.getItem(position);
                Intent intent = new Intent(getActivity(), ArtistTracksPager.class);
                intent.putExtra("_artists", item.getString(item.getColumnIndex("m_artist")));
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
