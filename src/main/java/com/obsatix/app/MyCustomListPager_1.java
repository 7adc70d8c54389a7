package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Screen listing the songs of the custom list named in extra "listname" (SongListFragment3). */
public class MyCustomListPager_1 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on first creation; after re-creation the restored fragment and its table name
		// are kept.
		if (savedInstanceState == null) {
			// PlaylistFragment sends the display name; the list's table is "a" plus it (CustomListStore
			// drops the blanks).
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SongListFragment3.newInstance("a" + getIntent().getStringExtra("listname"))).commit();
		}
	}
}
