/*
 * Lists albums from the song provider and opens a pager screen for the album the user taps. The
 * adapter is built in onActivityCreated, and its query handler runs an async query whose cursor
 * later fills the list. onDestroy closes that cursor. A tap reads the album name from the tapped
 * row and passes it on as the "_albums" intent extra.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

public class AlbumListFragment extends ListFragment
        implements android.widget.AdapterView.OnItemClickListener
{

    public static AlbumListFragment newInstance()
    {
        return new AlbumListFragment();
    }

    private Context context;
    private AlbumListAdapter adapter;

    public AlbumListFragment()
    {
        adapter = null;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Kept for the adapter, which is only built later in onActivityCreated.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No album classification");
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Empty from and to arrays mean the base adapter maps no columns on its own.
        adapter = new AlbumListAdapter(this, context, new String[0], new int[0]);
        setListAdapter(adapter);
        queryAlbums(adapter.getQueryHandler());
    }

    private void queryAlbums(AsyncQueryHandler queryHandler)
    {
        // With no handler the query is skipped and the list stays empty.
        if(queryHandler != null)
        {
            String projection[] = new String[3];
            projection[0] = BaseColumns._ID;
            projection[1] = "m_album";
            // The third column is the count(*) expression for each row of albumUri; rows come back
            // largest _id first.
            projection[2] = "count(*)";
            queryHandler.startQuery(0, null, AllSongUris.albumUri, projection, null, null, "_id desc");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter is still null if onActivityCreated never ran, and its cursor is null until
        // the query has delivered one.
        if(adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
        if(adapter != null)
            try
            {
                Cursor c = (Cursor)adapter.getItem(position);
                Intent intent = new Intent(getActivity(), AlbumsListPager_1.class);
                // Errors such as a missing m_album column are printed, and the tap then opens
                // nothing.
                String albums = c.getString(c.getColumnIndex("m_album"));
                intent.putExtra("_albums", albums);
                startActivity(intent);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
    }



}
