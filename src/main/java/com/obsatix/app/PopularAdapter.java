/*
 * Backs the popular-songs list with an in-memory list of PopularItem objects that grows as
 * PopularFragment receives search results. Each addItem call appends and refreshes the list.
 * getView reuses a recycled row when one is given and shows a 1-based rank with the title and
 * artist.
 */
package com.obsatix.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PopularAdapter extends BaseAdapter {
    /**
     * Filled only through addItem, in arrival order.
     */
    private final ArrayList items = new ArrayList();
    private final LayoutInflater inflater;
    final PopularFragment fragment;

    @Override 
    public Object getItem(int position) {
        return getPopularItem(position);
    }

    public PopularAdapter(PopularFragment fragment, Context context) {
        super();
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override 
    public int getCount() {
        return this.items.size();
    }

    public PopularItem getPopularItem(int position) {
        return (PopularItem) this.items.get(position);
    }

    @Override 
    public long getItemId(int position) {
        // Ids are positions, as items are only appended.
        return position;
    }

    @Override 
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView == null ? this.inflater.inflate(R.layout.toptracks_item, parent, false) : convertView;
        PopularItem item = (PopularItem) this.items.get(position);
        // The image view is hidden in every row, and the rank is position plus one, so position 0
        // reads "1. ".
        row.findViewById(R.id.Image).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.Rank)).setText((position + 1) + ". ");
        ((TextView) row.findViewById(R.id.Title)).setText(item.title);
        ((TextView) row.findViewById(R.id.Artist)).setText(item.artist);
        return row;
    }

    public void addItem(PopularItem item) {
        this.items.add(item);
        // Makes the list redraw so the new row appears at the end.
        notifyDataSetChanged();
    }
}
