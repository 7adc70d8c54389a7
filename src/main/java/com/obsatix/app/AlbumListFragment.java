package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

/**
 * Lists albums; clicking one opens that album's songs in AlbumsListPager_1.
 */
public class AlbumListFragment extends ListFragment
        implements android.widget.AdapterView.OnItemClickListener
{

    public static AlbumListFragment newInstance()
    {
        return new AlbumListFragment();
    }

    private Context context;
    private ArtistAdapter adapter;

    public AlbumListFragment()
    {
        adapter = null;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No album classification");
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(0);
        // 1 sets single choice mode on the list.
        getListView().setChoiceMode(1);
        // The adapter starts with no cursor, and the query handler fills it in when the query
        // returns.
        adapter = new ArtistAdapter(this, context, new String[0], new int[0]);
        setListAdapter(adapter);
        queryAlbums(adapter.getQueryHandler());
    }

    private void queryAlbums(AsyncQueryHandler asyncqueryhandler)
    {
        if(asyncqueryhandler != null)
        {
            Uri uri = AllSongUris.albumUri;
            String as[] = new String[3];
            as[0] = BaseColumns._ID;
            as[1] = "m_album";
            // count(*) gives each album's song count, which assumes the album URI groups rows by
            // album.
            as[2] = "count(*)";
            asyncqueryhandler.startQuery(0, null, uri,as, null, null, "_id desc");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The adapter's cursor is closed here, because the fragment owns it.
        if(adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        if(adapter != null)
            try
            {
                Cursor c = (Cursor)adapter.getItem(i);
                Intent intent = new Intent(getActivity(), AlbumsListPager_1.class);
                // The album name is passed as the "_albums" extra; an album with no name gives a
                // null extra.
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
