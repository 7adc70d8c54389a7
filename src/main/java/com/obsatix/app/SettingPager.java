package com.obsatix.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.obsatix.app.util.AppSettings;

/**
 * Settings screen: edits the default preferences (engine, downloadnum, threadnum, issave,
 * parent_issave) that the search, download and player code read.
 */
public class SettingPager extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Its keys are the default SharedPreferences keys the rest of the app reads.
		addPreferencesFromResource(R.xml.home_settings);
	}

	@Override
	protected void onPause() {
		// Applies a changed search engine at once, as the app start does.
		AppSettings.getInstance().load(this);
		super.onPause();
	}
}
