package com.obsatix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * One chart page: hosts the popular list loaded from the URL it was started with.
 */
public class Chartlist extends FragmentActivity {

	/**
	 * Key for the page URL, read back in onCreate.
	 */
	static final String EXTRA_URL = "url";

	public static void start(Context context, String url) {
		start(context, Chartlist.class, url);
	}

	/** Opens screen (this or SgTaglist) on the page at url. */
	static void start(Context context, Class<? extends Chartlist> screen, String url) {
		// A subclass screen is started through the same url extra, so its onCreate reads the same
		// key.
		Intent intent = new Intent(context, screen);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	/** The list this screen shows for the page at url. */
	Fragment newList(String url) {
		// Subclasses override this to show a different list for the same URL.
		return PopularFragment.newInstance(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on first creation; after re-creation the fragment manager has already restored the
		// list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, newList(getIntent().getStringExtra(EXTRA_URL)))
					.commit();
		}
	}
}
