package com.obsatix.app;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.obsatix.search.tasks.Utils;

/**
 * Charts screen: hosts the chart and tag list. The page bases come from the default preferences
 * "chart_base_url" and "tag_base_url"; by default both are the chart site SearchTask knows.
 */
public class ChartsActivity extends FragmentActivity {

	/**
	 * Static so the lists can read them; they are re-read from the preferences on every onCreate.
	 */
	public static String chartBaseUrl;
	public static String tagBaseUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The default base is stored Base64-encoded and decoded here; it is used for both bases
		// when the preference is unset.
		String defaultBase = Utils.decodeBase64("aHR0cDovL211c2ljLnNvZ291LmNvbQ==");
		chartBaseUrl = prefs.getString("chart_base_url", defaultBase);
		tagBaseUrl = prefs.getString("tag_base_url", defaultBase);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ChartListFragment.newInstance()).commit();
		}
	}
}
