/*
 * Shows the saved playlists in a list with an add button in its footer, and holds the state that
 * the dialog listeners read and change. Names come from AppSettings as one comma-joined string.
 * Each playlist also has a table in CustomListStore, keyed by its name with whitespace and '*'
 * removed. A tap opens MyCustomListPager_1 for that list, a long press opens the menu handled by
 * PlaylistMenuListener, and the footer button starts creation. The listeners update playlists, the
 * store and settings together, then call adapter.notifyDataSetChanged.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.app.util.AppSettings;
import com.obsatix.app.util.Logger;

import java.util.ArrayList;
import java.util.Collections;

public class PlaylistFragment extends Fragment implements ListView.OnItemClickListener,ListView.OnItemLongClickListener {

    private Button addButton;
    private ListView listView;
    private View footerView;
    /**
     * Display names in list order; the adapter rows, the store keys and the saved string all come
     * from this list.
     */
    ArrayList playlists;
    PlaylistAdapter adapter;
    /**
     * Set each time a name dialog opens; the OK listeners read the typed text through it.
     */
    EditText nameInput;
    View dialogView, itemView;
    /**
     * Opened in loadPlaylists and closed in onDestroy.
     */
    CustomListStore playlistStore;
    FragmentActivity activity;
    AppSettings settings;
    private String[] playlistNames;
    public static Fragment newInstance(){
        return new PlaylistFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.ms_layout, container, false);
        footerView = LayoutInflater.from(activity).inflate(R.layout.ms_listfoot, listView, false);
        addButton = (Button) footerView.findViewById(R.id.ms_add);
        listView = (ListView) view.findViewById(R.id.ms_list);
        listView.addFooterView(footerView, null, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new PlaylistAdapter(this);
        // playlists must be loaded before setAdapter, because the adapter's getCount reads its
        // size as soon as the list attaches.
        loadPlaylists();
        addButton.setOnClickListener(new AddPlaylistClickListener(this));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    final boolean containsName(ArrayList names, String name)
    {
        // name is a table key: a display name with blanks ("Rock mus") has the same table.
        for (Object shown : names)
            if (((String) shown).replaceAll("[\\s*\\t\\n\\r]", "").equals(name))
                return true;
        return false;
    }

    private void loadPlaylists()
    {
        playlistStore = new CustomListStore(activity);
        settings = AppSettings.getInstance();
        playlists = new ArrayList();
        String savedNames = settings.getPlaylist().trim();
        if(savedNames.length() > 0) {
            // For example, a saved "Rock,Jazz," splits to Rock and Jazz because split drops the
            // empty last piece; an empty string leaves the list empty.
            playlistNames = savedNames.split(",");
            Collections.addAll(playlists, playlistNames);
        }
    }

    @Override
    public void onStop(){
        Logger.logInfo("","iii");
        super.onStop();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        new AlertDialog.Builder(activity).setTitle("Operate")
                .setItems(R.array.ms_item_menu,
                        new PlaylistMenuListener(this, position))
                .create().show();
        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(playlistStore != null)
            playlistStore.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count only list items: the footer is added unselectable, so no click or
        // long-press reaches past the end of playlists.
        Intent intent = new Intent(activity, MyCustomListPager_1.class);
        // The extra carries the trimmed display name, not the table key.
        intent.putExtra("listname",((String)playlists.get(position)).trim());
        startActivity(intent);
    }

}
