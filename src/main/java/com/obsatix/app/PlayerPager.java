package com.obsatix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Player screen: hosts PlaybackFragment for the local queue (playFlag "native" or the local
 * notification's n_flag "notify") or for the stream whose details come in the launch extras.
 */
public class PlayerPager extends FragmentActivity {

	/** The service's play mode as last shown; the mode button moves on from it. */
	public static int playMode = 0;
	/** true while the screen shows the local (bound) player, false for a stream. */
	public static boolean showsLocalPlayer = false;

	public static void start(Context context, String url, String song, String artist, String album,
			String lyricUrl, String albumArtUrl, String engine) {
		Intent intent = NetStreamStarterActivity.newIntent(context, url, song, artist, album);
		// Only the target class changes; the extras set by newIntent stay in place.
		intent.setClass(context, PlayerPager.class);
		intent.putExtra("lyricurl", lyricUrl);
		intent.putExtra("albumArtUrl", albumArtUrl);
		intent.putExtra("engine", engine);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the fragment manager restores the player that was already shown.
		if (savedInstanceState == null) {
			showPlayer(getIntent());
		}
	}

	/** The activity is singleTask, so a later start (local or stream) arrives here. */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent() calls see this start rather than the first one.
		setIntent(intent);
		showPlayer(intent);
	}

	private void showPlayer(Intent intent) {
		String playFlag = intent.getStringExtra("playFlag");
		// Either flag selects the local player; anything else, including no extras, is treated as
		// a stream.
		showsLocalPlayer = "native".equals(playFlag) || "notify".equals(intent.getStringExtra("n_flag"));
		PlaybackFragment fragment;
		if (showsLocalPlayer) {
			// The queue itself lives in the service, so no ids are handed over here.
			fragment = PlaybackFragment.newPlaylistInstance(null, 0, true, "native");
		} else {
			fragment = PlaybackFragment.newInstance(intent.getStringExtra("url"),
					intent.getStringExtra("song"), intent.getStringExtra("artist"),
					intent.getStringExtra("album"), intent.getStringExtra("lyricurl"), 0, false,
					playFlag, intent.getStringExtra("albumArtUrl"), intent.getStringExtra("engine"));
		}
		// replace, not add, so a new start swaps the player instead of stacking another; state
		// loss is allowed because onNewIntent may arrive after the state was saved.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
				.commitAllowingStateLoss();
	}
}
