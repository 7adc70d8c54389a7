/*
 * Hosts SearchResultFragment and publishes itself and the default preferences through static
 * fields, so other classes can reach them while the screen exists.
 */
package com.obsatix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

/**
 * The online search screen of the SEARCH tile: hosts SearchResultFragment.
 */
public class SearchresultActivity0 extends FragmentActivity {

	static Context appContext;
	static SharedPreferences preferences;
	static SearchresultActivity0 instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// On re-creation the fragment manager restores the fragment, so a second one is not added.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SearchResultFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced this one, so the field is cleared only if it
		// still points here.
		if (instance == this) {
			instance = null;
		}
	}
}
