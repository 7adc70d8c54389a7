package com.obsatix.app;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a search for the tapped title; an empty title does nothing.
 */
class PopularItemClickListener implements AdapterView.OnItemClickListener {
    final PopularFragment fragment;

    PopularItemClickListener(PopularFragment toptracksFragment) {
        this.fragment = toptracksFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // The catch swallows an out of range index if the list changed before the tap was handled.
        try {
            PopularItem toptracksItem = this.fragment.adapter.getPopularItem(i);
            if (toptracksItem.title != null && toptracksItem.title.length() > 0) {
                SearchresultActivity.launch(this.fragment.context, toptracksItem.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
