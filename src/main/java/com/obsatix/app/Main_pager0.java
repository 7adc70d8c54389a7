package com.obsatix.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMInterstitial;
import com.obsatix.app.util.AppSettings;

/**
 * Launcher: hosts the home grid, runs the ads and asks before exiting.
 */
public class Main_pager0 extends FragmentActivity {

	/**
	 * Set in onCreate and read by initialize(); it holds the most recently created instance of
	 * this activity.
	 */
	public static Context context;
	public static MMInterstitial interstitial;
	private AdRefreshHandler adRefresh;

	/**
	 * App start hook, run by MainGridFragment once context is set: loads the saved settings and
	 * playlists.
	 */
	public static void initialize() {
		// Needs context set first; before onCreate has run, context is still null.
		AppSettings.getInstance().load(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the grid fragment is added, because that fragment runs initialize(), which
		// reads context.
		context = this;
		setContentView(R.layout.home_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.home_content, MainGridFragment.newInstance()).commit();
		}

		MMAdView adView = new MMAdView(this);
		((ViewGroup) findViewById(R.id.home_ad)).addView(adView);
		adRefresh = new AdRefreshHandler(adView);

		interstitial = new MMInterstitial(this);
		interstitial.setListener(new MainAdListener(this));
		interstitial.fetch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ads refresh only while this screen is in front; onPause cancels the refresh.
		adRefresh.scheduleRefresh();
	}

	@Override
	protected void onPause() {
		adRefresh.cancelRefresh();
		super.onPause();
	}

	/**
	 * Asks whether to exit (stop playback and end the process) or only close this screen.
	 */
	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; both choices go through the dialog's listeners.
		new AlertDialog.Builder(this)
				.setTitle(R.string.home_exit_title)
				.setMessage(R.string.home_exit_message)
				.setPositiveButton(R.string.home_exit_confirm, new ExitListener(this))
				.setNegativeButton(R.string.home_exit_background, new FinishListener(this))
				.show();
	}
}
