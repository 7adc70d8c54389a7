/*
 * Opens a search results screen for the tapped popular track's title, skipping tracks with no
 * title; any failure, such as a bad position, is printed and ignored.
 */
package com.obsatix.app;

import android.view.View;
import android.widget.AdapterView;

class PopularItemClickListener2 implements AdapterView.OnItemClickListener
{
    final PopularFragment2 fragment;

    PopularItemClickListener2(PopularFragment2 fragment)
    {
    	this.fragment = fragment;
    }

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		try
		{
            TrackItem track = fragment.adapter.getTrack(position);
            if (track.title != null && track.title.length() > 0)
            {
				SearchresultActivity.start(fragment.activity, track.title);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}

	}

}
