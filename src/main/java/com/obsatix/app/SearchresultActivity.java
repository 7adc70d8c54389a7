package com.obsatix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.search.tasks.CacheFlags;
import com.obsatix.search.tasks.FallbackSearchTask;
import com.obsatix.search.tasks.ResolveListener;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SearchListener;
import com.obsatix.search.tasks.SongInfo;
import com.obsatix.search.tasks.TrackResolveTask;

/**
 * The one-source search screen a chart or tag tap opens: searches the handed title with
 * FallbackSearchTask, from the source the spinner names (altMode 1) or from each in turn (altMode 0).
 */
public class SearchresultActivity extends FragmentActivity implements SearchListener, ResolveListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Intent extra holding the title to search.
	 */
	static final String EXTRA_KEYWORD = "keyword";

	/** The sources FallbackSearchTask searches by name (altMode 1), as the spinner lists them. */
	static final String[] SOURCES = { "TTDT", "JD", "GOR", "Pleer" };

	// One-source search (FallbackSearchTask): its rows, spinner, task and source name.
	SearchResultAdapter resultAdapter;
	ProgressDialog loadingView;
	FallbackSearchTask searchTask;
	String chosenSource;

	// The row chosen to stream or download; songUrl is its page link, as in StreamChoiceListener.
	String songName;
	String artistName;
	String albumName;
	String sourceName;
	String songUrl;
	boolean isDownloading;
	TrackResolveTask resolveTask;

	/** Opens the one-source search screen and searches keyword there. */
	static void launch(Context context, String keyword) {
		Intent intent = new Intent(context, SearchresultActivity.class);
		intent.putExtra(EXTRA_KEYWORD, keyword);
		if (!(context instanceof Activity)) {
			// A context that is not an Activity can start an activity only into a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	static void start(Activity activity, String keyword) {
		launch(activity, keyword);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult_one);
		// Matches the spinner's first position, so the spinner's first report does not search
		// again.
		chosenSource = SOURCES[0];
		loadingView = new ProgressDialog(this);
		loadingView.setMessage("Loading......");
		((ListView) findViewById(R.id.list)).setOnItemClickListener(this);
		findViewById(R.id.NextBtn).setOnClickListener(new StartSearchClickListener(this));
		Spinner spinner = (Spinner) findViewById(R.id.source_spinner);
		ArrayAdapter spinnerAdapter = new ArrayAdapter(this, R.layout.spinner_item, SOURCES);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(this);
		// Only "Chosen source only" (altMode 1) searches the source picked here.
		spinner.setVisibility(CacheFlags.altMode == 1 ? View.VISIBLE : View.GONE);
		search();
	}

	/** Searches the handed title afresh, from chosenSource under altMode 1. */
	void search() {
		// The old task is cancelled so it adds no rows to the new adapter that replaces its list.
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		resultAdapter = new SearchResultAdapter(this);
		((ListView) findViewById(R.id.list)).setAdapter(resultAdapter);
		searchTask = new FallbackSearchTask(this, chosenSource, this);
		searchTask.execute(new String[] { "1", getIntent().getStringExtra(EXTRA_KEYWORD) });
	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed so it does not outlive the screen.
		super.onDestroy();
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		loadingView.dismiss();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		// The spinner first reports the source already searched; only a new pick searches again.
		if (!SOURCES[position].equals(chosenSource)) {
			// A different source starts a fresh search with an empty list.
			chosenSource = SOURCES[position];
			search();
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A row without a song opens no menu.
		SongInfo item = resultAdapter.getItemAt(position);
		if (item != null) {
			songName = item.title;
			artistName = item.artist;
			albumName = item.album;
			songUrl = item.url;
			sourceName = item.source;
			new AlertDialog.Builder(this).setTitle(songName)
					.setItems(R.array.SEARCH_MENU, new DownloadChoiceListener(this, item)).create().show();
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
		searchInfo.oneSourceNextPageUrl = searchInfo.ttdtNextPageUrl != null ? searchInfo.ttdtNextPageUrl
				: searchInfo.jdNextPageUrl != null ? searchInfo.jdNextPageUrl
				: searchInfo.nextPageUrl != null ? searchInfo.nextPageUrl : searchInfo.otherSourceNext;
		// Order of preference: ttdt, jd, the general next link, then otherSourceNext.
		resultAdapter.searchInfo = searchInfo;
	}

	@Override
	public void onSearchFinished() {
		loadingView.dismiss();
	}

	/** url, title, artist, album from TrackResolveTask: queues the download like SearchResultFragment. */
	@Override
	public void onTrackResolved(String... resolved) {
		// Runs only while a download is pending; an unresolved url leaves isDownloading set.
		if (!isDownloading || resolved[0] == null) {
			return;
		}
		isDownloading = false;
		ContentValues values = new ContentValues();
		values.put("title", resolved[1]);
		values.put("artist", resolved[2]);
		values.put("album", resolved[3]);
		values.put("control", 0);
		values.put("uri", resolved[0]);
		values.put("mimetype", "audio/mp3");
		values.put("remsubtask", 1);
		// Hint is "title-artist", or the title alone when the artist is empty: "Song" and "Singer"
		// give "Song-Singer".
		values.put("hint", resolved[2] == null || resolved[2].length() == 0 ? resolved[1] : resolved[1] + "-" + resolved[2]);
		Uri result = getContentResolver().insert(DownloadQueue.CONTENT_URI, values);
		// A null insert result means the queue row was not written.
		Toast.makeText(this, result == null ? R.string.ERR_DATABASE_FAILURE : R.string.INFO_DOWNLOAD_STARTED,
				Toast.LENGTH_LONG).show();
	}
}
