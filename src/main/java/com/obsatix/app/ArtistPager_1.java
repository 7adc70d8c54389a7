package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/** Screen with three swipeable pages: artists, albums and genres of the library. */
public class ArtistPager_1 extends FragmentActivity {

	/**
	 * Page count and order follow this array: position 0 is artists, 1 is albums, and any other
	 * position is genres.
	 */
	static final String[] TITLES = { "Artists", "Albums", "Genres" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_artist_pager);
		ViewPager pager = (ViewPager) findViewById(R.id.library_pager);
		// All three pages are kept alive, so each list is queried once.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Only called when the pager holds no fragment for this position yet;
				// FragmentPagerAdapter reuses the fragment it already has.
				switch (position) {
				case 0:
					return ArtistListFragment.newInstance();
				case 1:
					return AlbumListFragment.newInstance();
				default:
					return GenresFragment.newInstance();
				}
			}

			@Override
			public int getCount() {
				return TITLES.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// These titles are fixed English strings, not resources.
				return TITLES[position];
			}
		});
	}
}
