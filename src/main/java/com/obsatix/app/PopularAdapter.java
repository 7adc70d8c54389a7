package com.obsatix.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Holds the items in arrival order; rows are ranked by their position in the list.
 */
class PopularAdapter extends BaseAdapter {
    private final ArrayList items = new ArrayList();
    private final LayoutInflater inflater;
    final PopularFragment fragment;

    @Override 
    public Object getItem(int i) {
        return getPopularItem(i);
    }

    public PopularAdapter(PopularFragment toptracksFragment, Context context) {
        super();
        this.fragment = toptracksFragment;
        this.inflater = LayoutInflater.from(context);
    }

    @Override 
    public int getCount() {
        return this.items.size();
    }

    public PopularItem getPopularItem(int i) {
        return (PopularItem) this.items.get(i);
    }

    @Override 
    public long getItemId(int i) {
        return (long) i;
    }

    @Override 
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row view is reused when the list provides one.
        View inflate = view == null ? this.inflater.inflate(R.layout.toptracks_item, viewGroup, false) : view;
        PopularItem toptracksItem = (PopularItem) this.items.get(i);
        // The image is always hidden, because items carry no artwork.
        inflate.findViewById(R.id.Image).setVisibility(View.GONE);
        ((TextView) inflate.findViewById(R.id.Rank)).setText((i + 1) + ". ");
        ((TextView) inflate.findViewById(R.id.Title)).setText(toptracksItem.title);
        ((TextView) inflate.findViewById(R.id.Artist)).setText(toptracksItem.artist);
        return inflate;
    }

    /**
     * Must be called on the UI thread, since it notifies the list right away.
     */
    public void addItem(PopularItem toptracksItem) {
        this.items.add(toptracksItem);
        notifyDataSetChanged();
    }
}
