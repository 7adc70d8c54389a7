package com.obsatix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * One chart page: hosts the popular list loaded from the URL it was started with.
 */
public class Chartlist extends FragmentActivity {

	static final String EXTRA_URL = "url";

	public static void start(Context context, String url) {
		Intent intent = new Intent(context, Chartlist.class);
		intent.putExtra(EXTRA_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content,
							PopularFragment.newInstance(getIntent().getStringExtra(EXTRA_URL)))
					.commit();
		}
	}
}
