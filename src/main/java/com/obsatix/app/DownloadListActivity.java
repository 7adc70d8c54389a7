package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Host of the download list (DownloadListFragment); DownloadReceiver opens it with action
 * com.obsatix.mmdhoopoe.downloadreceiverto when a download notification is tapped.
 */
public class DownloadListActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// after a recreation the fragment manager has put the list back itself
		if (savedInstanceState == null) {
			// The list fills the whole content area; MydownloadPager_1 hosts the same fragment
			// inside its own layout.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, DownloadListFragment.newInstance()).commit();
		}
	}
}
