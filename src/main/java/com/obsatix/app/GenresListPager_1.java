package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/** Screen listing the songs of the genre given in extra "_genres" (SongListFragment2). */
public class GenresListPager_1 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Extra "_genres" is passed on unchanged; when it is missing, the fragment gets null.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SongListFragment2.newInstance(getIntent().getStringExtra("_genres"))).commit();
		}
	}
}
