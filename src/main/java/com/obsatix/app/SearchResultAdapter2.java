/*
 * Backs the search result list with an in-memory list of SongInfo that addItem appends to,
 * refreshing the view each time. getView inflates the row layout only for new views, keeps their
 * text views in a SearchItemHolder tag and fills them through bindRow. pageState holds the
 * next-page links, which SearchTaskStarter reads and then replaces.
 */
package com.obsatix.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatix.app.util.Logger;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SongInfo;

import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter2 extends BaseAdapter {
    private final Context context;

	final List items = new LinkedList();
	SearchInfo pageState;

	public SearchResultAdapter2(Context context) {
		pageState = new SearchInfo();
		this.context = context;
	}

	@Override
	public int getCount() {
		return (items.size());
	}

	@Override
	public Object getItem(int position) {
		return getSearchItem(position);
	}

	/**
	 * An out-of-range position or an item that is not a SongInfo gives null instead of an
	 * exception.
	 */
	public SongInfo getSearchItem(int position) {
		SongInfo info = null;
		try {
			info = (SongInfo) items.get(position);
		} catch (Exception e) {
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_item, parent, false);
			SearchItemHolder holder = new SearchItemHolder();
			holder.rowNoView = (TextView) convertView.findViewById(R.id.RowNo);
			holder.songView = (TextView) convertView.findViewById(R.id.Song);
			holder.artistView = (TextView) convertView.findViewById(R.id.Artist);
			holder.albumView = (TextView) convertView.findViewById(R.id.Album);
			holder.sizeView = (TextView) convertView.findViewById(R.id.Size);
			convertView.setTag(holder);
		}
		SearchItemHolder holder = (SearchItemHolder) convertView.getTag();
		SongInfo curr = getSearchItem(position);
		// With no item the row keeps whatever text a recycled view already showed.
		if (curr != null) {
			bindRow(holder, curr, position);
		}
		return (convertView);
	}

	private void bindRow(SearchItemHolder holder, SongInfo curr, int position) {
		// Row numbers are one-based, so position 0 shows "1.".
		holder.rowNoView.setText(position + 1 + ".");
		holder.songView.setText(curr.title);
		holder.sizeView.setText(curr.size);
		// An empty artist or album shows the unknown-artist or unknown-album string; both fields
		// must be non-null.
		holder.artistView
				.setText(curr.artist.length() > 0 ? curr.artist : context
						.getResources().getString(R.string.UNKNOWN_ARTIST));
		holder.albumView.setText(curr.album.length() > 0 ? curr.album : context
				.getResources().getString(R.string.UNKNOWN_ALBUM));
	}

	public void addItem(SongInfo song) {
		Logger.logError("AAA", "sr");
		items.add(song);
		notifyDataSetChanged();
	}
}
