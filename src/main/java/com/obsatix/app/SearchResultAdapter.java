/*
 * Feeds a ListView with song search results kept in an in-memory list. addItem appends one song at
 * a time and tells the list to redraw. getView then binds each SongInfo into a recycled row
 * through a SongViewHolder5 stored as the row's tag.
 */
package com.obsatix.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SongInfo;

import java.util.LinkedList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter
{
	SearchresultActivity activity;
	/**
	 * Holds SongInfo objects in arrival order, so list positions equal row positions.
	 */
	final List items = new LinkedList();
	SearchInfo searchInfo = new SearchInfo();

	@Override
	public Object getItem(int location)
	{
		return this.getItemAt(location);
	}

	public SearchResultAdapter(SearchresultActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Returns null instead of throwing when the position is out of range or the element is not a
	 * SongInfo, since every exception is swallowed.
	 */
	public SongInfo getItemAt(int location) 
	{
		SongInfo result = null;
		try
		{
			result = (SongInfo) items.get(location);
		}
		catch (Exception e)
		{}
		return result;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Inflate a new view if necessary.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(activity).inflate(R.layout.search_item, parent, false);
			SongViewHolder5 newHolder = new SongViewHolder5();
			newHolder.rowNo = (TextView) convertView.findViewById(R.id.RowNo);
			newHolder.song = (TextView) convertView.findViewById(R.id.Song);
			newHolder.artist = (TextView) convertView.findViewById(R.id.Artist);
			newHolder.album = (TextView) convertView.findViewById(R.id.Album);
			newHolder.size = (TextView) convertView.findViewById(R.id.Size);
			// The holder is kept as the tag so that a recycled row skips the findViewById lookups.
			convertView.setTag(newHolder);
		}
		final SongViewHolder5 holder = (SongViewHolder5) convertView.getTag();
		final SongInfo item = getItemAt(position);
		if (null != item)
		{
			// Rows are numbered from one, so position 0 shows "1.".
			holder.rowNo.setText((position + 1) + ".");
			holder.song.setText(item.title);
			holder.size.setText(item.size);
			// An empty artist or album falls back to a localized placeholder string.
			holder.artist.setText(item.artist.length() > 0 ? item.artist : activity.getResources().getString(R.string.UNKNOWN_ARTIST));
			holder.album.setText(item.album.length() > 0 ? item.album : activity.getResources().getString(R.string.UNKNOWN_ALBUM));
		}
		return convertView;
	}

	public void addItem(SongInfo item)
	{
		items.add(item);
		notifyDataSetChanged();
	}
}
