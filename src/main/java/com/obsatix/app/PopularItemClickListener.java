/*
 * Opens a search for the title of the tapped popular song.
 */
package com.obsatix.app;

import android.view.View;
import android.widget.AdapterView;

class PopularItemClickListener implements AdapterView.OnItemClickListener {
    final PopularFragment fragment;

    PopularItemClickListener(PopularFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            PopularItem item = this.fragment.adapter.getPopularItem(position);
            // Rows with a null or empty title do nothing; any exception is printed and the tap is
            // ignored.
            if (item.title != null && item.title.length() > 0) {
                SearchresultActivity.launch(this.fragment.context, item.title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
