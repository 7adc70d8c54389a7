/*
 * Shows the local library menu, six fixed rows of text and icon, and opens a screen for the row
 * tapped. buildItems fills the shared list in onActivityCreated, the adapter reads it, and
 * onListItemClick maps each position to an activity, so row order and case numbers must match.
 */
package com.obsatix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class LibraryFragment extends ListFragment {

	private Context context;
	/**
	 * Each entry is a map with a "text" string and an "icon" drawable id, the keys the adapter
	 * maps to R.id.text and R.id.icon.
	 */
	final ArrayList items = new ArrayList();

	static LibraryFragment newInstance() {
		return new LibraryFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity();
		buildItems();
		// getListAdapter is overridden to build a new adapter, so this installs a fresh one over
		// the just-built items.
		setListAdapter(getListAdapter());
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	/**
	 * Each call returns a new SimpleAdapter over items rather than the one already installed.
	 */
	@Override
	public ListAdapter getListAdapter() {
		return new SimpleAdapter(context, items,
				R.layout.list_item_icon_text, new String[] { "text", "icon" },
				new int[] { R.id.text, R.id.icon });
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// Positions past the built rows are ignored.
		if (position >= items.size()) {
			return;
		}

		// Case numbers follow the order of buildItems: All Songs, Artists, All Played, My
		// Favorites, My Downloads, Custom List.
		switch (position) {

			case 0:
				startActivity(new Intent(context, SongsPager_1.class));
				break;

			case 1:
				startActivity(new Intent(context, ArtistPager_1.class));
				break;

			case 2:
				startActivity(new Intent(context, RecentPager_1.class));
				break;

			case 3:
				startActivity(new Intent(context, MyFavoritesPager_1.class));
				break;

			case 4:
                startActivity(new Intent(context, MydownloadPager_1.class));
                break;

			case 5:
                startActivity(new Intent(context, MyCustomPager.class));
                break;

		}

	}

	/**
	 * Changing the order of the rows here changes which screen each case in onListItemClick opens.
	 */
	private void buildItems() {

		HashMap hash;
		// The fragment outlives its view, so a recreated view starts again from no rows.
		items.clear();

		hash = new HashMap();
		hash.put("text", "All Songs");
		hash.put("icon", R.drawable.local_allsongs);

		items.add(hash);

		hash = new HashMap();
		hash.put("text", "Artists");
		hash.put("icon", R.drawable.local_artists);
		items.add(hash);

		hash = new HashMap();
		hash.put("text", "All Played");
		hash.put("icon", R.drawable.local_allplayed);
		items.add(hash);

        hash = new HashMap();
        hash.put("text", "My Favorites");
        hash.put("icon", R.drawable.local_myfavorite);
        items.add(hash);


        hash = new HashMap();
		hash.put("text", "My Downloads");
		hash.put("icon", R.drawable.local_mydownload);
		items.add(hash);

        hash = new HashMap();
        hash.put("text", "Custom List");
        hash.put("icon", R.drawable.local_playlist);
        items.add(hash);



	}

}
