package com.obsatix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.search.tasks.FallbackSearchTask;
import com.obsatix.search.tasks.ResolveListener;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SearchListener;
import com.obsatix.search.tasks.SongInfo;
import com.obsatix.search.tasks.TrackResolveTask;

/**
 * The online search screen: hosts SearchResultFragment, which searches the keyword launch hands
 * over; also the listener of the one-source search (StartSearchClickListener, DownloadChoiceListener).
 */
public class SearchresultActivity0 extends FragmentActivity implements SearchListener, ResolveListener {

	static final String EXTRA_KEYWORD = "keyword";

	static Context appContext;
	static SharedPreferences preferences;
	static SearchresultActivity0 instance;

	// One-source search (FallbackSearchTask): its rows, spinner, task and source name.
	SearchResultAdapter resultAdapter;
	ProgressDialog loadingView;
	FallbackSearchTask searchTask;
	String resultList;

	// The row chosen to stream or download; songList is its page link (StreamChoiceListener's songUrl).
	String songName;
	String artistName;
	String albumName;
	String sourceName;
	String songList;
	boolean isDownloading;
	TrackResolveTask resolveTask;

	/** Opens the search screen and searches keyword there. */
	static void launch(Context context, String keyword) {
		Intent intent = new Intent(context, SearchresultActivity0.class);
		intent.putExtra(EXTRA_KEYWORD, keyword);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, SearchResultFragment.newInstance()).commit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	@Override
	public void onSearchStart() {
		loadingView.show();
	}

	@Override
	public void onTrack(SongInfo songInfo) {
		resultAdapter.addItem(songInfo);
	}

	@Override
	public void onPage(SearchInfo searchInfo) {
		// The source searched filled one next link; that is what the next click loads.
		searchInfo.keyword = searchInfo.ttdtNextPageUrl != null ? searchInfo.ttdtNextPageUrl
				: searchInfo.jdNextPageUrl != null ? searchInfo.jdNextPageUrl
				: searchInfo.nextPageUrl != null ? searchInfo.nextPageUrl : searchInfo.otherSourceNext;
		resultAdapter.searchInfo = searchInfo;
	}

	@Override
	public void onSearchFinished() {
		loadingView.dismiss();
	}

	/** url, title, artist, album from TrackResolveTask: queues the download like SearchResultFragment. */
	@Override
	public void onTrackResolved(String... s) {
		if (!isDownloading || s[0] == null) {
			return;
		}
		isDownloading = false;
		ContentValues values = new ContentValues();
		values.put("title", s[1]);
		values.put("artist", s[2]);
		values.put("album", s[3]);
		values.put("control", 0);
		values.put("uri", s[0]);
		values.put("mimetype", "audio/mp3");
		values.put("remsubtask", 1);
		values.put("hint", s[2] == null || s[2].length() == 0 ? s[1] : s[1] + "-" + s[2]);
		Uri result = getContentResolver().insert(DownloadQueue.CONTENT_URI, values);
		Toast.makeText(this, result == null ? R.string.ERR_DATABASE_FAILURE : R.string.INFO_DOWNLOAD_STARTED,
				Toast.LENGTH_LONG).show();
	}
}
