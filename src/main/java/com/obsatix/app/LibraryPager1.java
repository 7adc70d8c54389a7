/*
 * Adds a LibraryFragment as the whole content view when the activity first starts.
 */
package com.obsatix.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Local library screen: hosts the library menu.
 */
public class LibraryPager1 extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated activity already has its restored fragment, so adding it again would stack a
		// second menu.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, LibraryFragment.newInstance()).commit();
		}
	}
}
