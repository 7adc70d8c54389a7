package com.obsatix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Waits while the service starts streaming a search result; PlaybackReceiver then opens the
 * player (PlayerPager) or reports the failure, and this screen finishes.
 */
public class NetStreamStarterActivity extends Activity {

	/** The stream playlist for the service: maps with String "url", "size", "duration" and the tags. */
	static ArrayList<HashMap<String, String>> playlist;

	/**
	 * One receiver per screen; onDestroy allows for it having already been unregistered.
	 */
	final BroadcastReceiver receiver = new PlaybackReceiver(this);

	/**
	 * Streams one song: songUrl is its page (kept as "albumArtUrl" for the cover lookup) and source
	 * the search engine it came from ("engine").
	 */
	public static void startStream(Context context, String url, String title, String artist,
			String album, String songUrl, String source) {
		HashMap<String, String> song = new HashMap<String, String>();
		song.put("url", url);
		// Size and duration are learnt from the stream itself (StreamingDownloader), so 0 here.
		song.put("size", "0");
		song.put("duration", "0");
		// The tags go with the URL, so a stream that ends before its player opens is still kept by name.
		song.put("title", title);
		song.put("artist", artist);
		song.put("album", album);
		// A fresh one-song list replaces any earlier playlist in this static field.
		playlist = new ArrayList<HashMap<String, String>>();
		playlist.add(song);
		Intent intent = newIntent(context, url, title, artist, album);
		intent.putExtra("albumArtUrl", songUrl);
		intent.putExtra("engine", source);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * PlayerPager.start builds on this Intent, so both screens read url, song (the title), artist
	 * and album by these keys.
	 */
	public static Intent newIntent(Context context, String url, String title, String artist,
			String album) {
		Intent intent = new Intent(context, NetStreamStarterActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("song", title);
		intent.putExtra("artist", artist);
		intent.putExtra("album", album);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProgressBar progress = new ProgressBar(this);
		progress.setIndeterminate(true);
		setContentView(progress);
		// Started as well as bound, so the stream outlives this screen.
		PlaybackController.start(this);
		// Binds after the start, so the service keeps running when the binding ends.
		PlaybackController.bindToService(this, new PlaybackServiceConnection2(this));
	}

	@Override
	protected void onDestroy() {
		// PlaybackReceiver may have unregistered and unbound already.
		try {
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		// Pairs with bindToService in onCreate.
		PlaybackController.unbindFromService(this);
		super.onDestroy();
	}
}
