package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Screen listing the downloaded songs (SongListFragment4). */
public class MydownloadPager_1 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SongListFragment4.newInstance()).commit();
		}
	}
}
