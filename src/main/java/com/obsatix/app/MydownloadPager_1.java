package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Screen listing the downloaded songs (SongListFragment4), the cached streamed ones (DownloadedFragment)
 * and the downloads that are running, paused, waiting or failed (DownloadListFragment).
 */
public class MydownloadPager_1 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the transaction, because the three fragments go into this layout's
		// containers.
		setContentView(R.layout.stream_my_downloads);
		// On re-creation the fragment manager restores the fragments itself.
		if (savedInstanceState == null) {
			// One transaction adds all three lists together; each container id must exist in
			// stream_my_downloads.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.stream_downloaded, SongListFragment4.newInstance())
					.add(R.id.stream_cached, DownloadedFragment.newInstance())
					.add(R.id.stream_downloading, DownloadListFragment.newInstance()).commit();
		}
	}
}
