/*
 * Runs a song search over several sources, shows the merged results in a list, then queues a
 * chosen song for download. search starts SearchTask and JdTask in parallel. The callbacks
 * onTrack, onPage and onSearchFinished add results and keep next-page links; once a source reports
 * no more pages, they start GetTuneTask or OtherSourceTask as its follow-up. The sources share
 * static hasMore and lastResults fields, which search resets. Tapping a row stores that song and
 * opens a menu; onTrackResolved later uses the stored song to insert a download-queue row.
 */
package com.obsatix.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.util.AppUtils;
import com.obsatix.app.util.Logger;
import com.obsatix.search.tasks.CacheFlags;
import com.obsatix.search.tasks.GetTuneTask;
import com.obsatix.search.tasks.JdTask;
import com.obsatix.search.tasks.NetworkUtil;
import com.obsatix.search.tasks.OtherSourceTask;
import com.obsatix.search.tasks.ResolveListener;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SearchListener;
import com.obsatix.search.tasks.SearchTask;
import com.obsatix.search.tasks.SongInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SearchResultFragment extends Fragment implements OnItemClickListener, SearchListener, ResolveListener
{
	// source
	private final String source = "Pleer";

	private ListView resultList;
	EditText searchEdit;
	/**
	 * Only while this is true does onTrackResolved insert a download row; it starts false.
	 */
	boolean downloadEnabled = false;
	/**
	 * Search text passed to every task, including the follow-up tasks that onSearchFinished
	 * starts.
	 */
	String keyword;
	Context context;
	ProgressDialog progressDialog;

	private ImageButton searchButton;

	String songUrl;
	private String currentUri;
	String title;
	String artist;
	String album;
	String detail;

	/**
	 * Set in onItemClick; onTrackResolved reads its firstUrl and source, so a row must be tapped
	 * before a track is resolved.
	 */
	private SongInfo selected;
	List items;
	FooterController footer;
	private ArrayAdapter spinnerAdapter;

	View rootView;

	/**
	 * One handle per source, so that onDestroy can cancel whatever is still running.
	 */
	SearchTask ttdtTask = null;
	JdTask jdTask = null;
	OtherSourceTask pleerTask = null;
	GetTuneTask getTuneTask = null;
	/**
	 * Each becomes 1 once the follow-up task for SearchTask or JdTask has started; search resets
	 * both to 0.
	 */
	private int getTuneStarted = 0;
	private int pleerStarted = 0;

	SearchResultAdapter2 resultAdapter = null;

	final ArrayList history;

	/**
	 * Constructor. Create history list.
	 */
	@SuppressWarnings("deprecation")
	public SearchResultFragment()
	{
		super();
		history = new ArrayList();
	}

	/**
	 * Returns a new instance of this fragment.
	 */
	static SearchResultFragment newInstance()
	{
		return new SearchResultFragment();
	}

	/**
	 * Re-enables the search button, the footer's next button and the list that onPause disabled,
	 * so taps are accepted only while the fragment is resumed.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		searchButton.setEnabled(true);
		if (footer != null)
		{
			footer.nextButton.setEnabled(true);
		}
		resultList.setEnabled(true);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		searchButton.setEnabled(false);
		if (footer != null)
		{
			footer.nextButton.setEnabled(false);
		}
		resultList.setEnabled(false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Each task still held is cancelled with thread interruption allowed and its reference
		// dropped; the list is then detached from the adapter.
		if (getTuneTask != null)
		{
			getTuneTask.cancel(true);
			getTuneTask = null;
		}
		if (jdTask != null)
		{
			jdTask.cancel(true);
			jdTask = null;
		}
		if (pleerTask != null)
		{
			pleerTask.cancel(true);
			pleerTask = null;
		}
		if (ttdtTask != null)
		{
			ttdtTask.cancel(true);
			ttdtTask = null;
		}
		resultList.setAdapter(null);
		resultAdapter = null;
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Must stay paired with the registration in onStart, because unregistering a receiver that
		// is not registered throws.
		context.unregisterReceiver(networkReceiver);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// 注册网络状态监听器
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		context.registerReceiver(networkReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.searchresult_pager0, container, false);

		context = this.getActivity();

		resultList = (ListView) rootView.findViewById(R.id.list);

		// The raw search_engine resource is read into a Properties object; the button, edit field
		// and spinner adapter are set up only after that read succeeds.
		InputStream inStream = this.getActivity().getResources().openRawResource(R.raw.search_engine);
		Properties properties = new Properties();
		try
		{
			properties.load(inStream);
			inStream.close();
			items = new ArrayList();
			searchButton = (ImageButton) rootView.findViewById(R.id.btn_search1);
			searchEdit = (EditText) rootView.findViewById(R.id.search_edit2);
			spinnerAdapter = new ArrayAdapter(this.getActivity(), R.layout.spinner_item, items);
			spinnerAdapter.notifyDataSetChanged();
			spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Publishes the hosting activity through a static field that search uses for its toast and
		// its new adapters.
		SearchresultActivity0.appContext = this.getActivity();

		// Runs after onCreateView, so the list and button looked up there already exist.
		resultList.setOnItemClickListener(this);

		resultList.setSelector(R.drawable.list_selector);

		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		if (resultAdapter != null)
		{
			// The item comes from the adapter of the latest search; its fields are copied into
			// this fragment so later callbacks can use them.
			final SongInfo searchItem = resultAdapter.getSearchItem(position);
			if (searchItem != null)
			{
				this.selected = searchItem;
				this.title = searchItem.title;
				this.artist = searchItem.artist;
				this.album = searchItem.album;
				this.songUrl = searchItem.url;
				this.detail = searchItem.detail;
				// The dialog title is the song title passed through AppUtils.toGbk;
				// StreamChoiceListener receives the tapped song and handles the SEARCH_MENU
				// choices.
				new AlertDialog.Builder(context).setTitle(AppUtils.toGbk(title))
						.setItems(R.array.SEARCH_MENU, new StreamChoiceListener(this, searchItem)).create().show();
			}
		}
	}

	@SuppressLint("NewApi")
	void search(String keyword)
	{
		Logger.logInfo("", "" + keyword);
		progressDialog.show();
		footer.hide();
		CacheFlags.fromCache = false;
		// Each search starts every source afresh, follow-up sources included.
		SearchTask.hasMore = JdTask.hasMore = GetTuneTask.hasMore = OtherSourceTask.hasMore = true;
		getTuneStarted = pleerStarted = 0;
		// A network type of 0 ends the search with a toast; no adapter is created and no task
		// starts.
		int net = NetworkUtil.getNetworkType(context);
		if (net == 0)
		{
			Toast.makeText(SearchresultActivity0.appContext, "no network", Toast.LENGTH_SHORT).show();
		}
		else {
			// A fresh adapter for each search clears the old results from the list.
			this.resultAdapter = new SearchResultAdapter2(SearchresultActivity0.appContext);
			this.resultList.setAdapter(this.resultAdapter);
			// the tasks search with the stored keyword
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				// The thread pool executor lets SearchTask and JdTask run at once; from Honeycomb
				// on, plain execute runs tasks one after another on one thread.
				ttdtTask = new SearchTask(this);
				ttdtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "1", this.keyword });
			}
			else
			{
				ttdtTask = new SearchTask(this);
				ttdtTask.execute(new String[] { "1", this.keyword });
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				jdTask = new JdTask(this);
				jdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "1", this.keyword });
			}
			else
			{
				jdTask = new JdTask(this);
				jdTask.execute(new String[] { "1", this.keyword });
			}
		}
	}

	/**
	 * Receive broadcast of network
	 */
	private final BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

	@Override
	public void onTrackResolved(String... resolved)
	{
		// resolved holds the stream URI followed by title, artist and album; nothing is queued
		// when the URI is null or downloads are off.
		currentUri = resolved[0];
		if (downloadEnabled && currentUri != null)
		{
			String songTitle = resolved[1];
			String songArtist = resolved[2];
			String songAlbum = resolved[3];

			try
			{
				// Only values with a percent sign are decoded, using GB2312.
				if (songTitle.contains("%"))
				{
					songTitle = URLDecoder.decode(songTitle, "gb2312");
				}
				if (songArtist.contains("%"))
				{
					songArtist = URLDecoder.decode(songArtist, "gb2312");
				}
				if (songAlbum.contains("%"))
				{
					songAlbum = URLDecoder.decode(songAlbum, "gb2312");
				}
			}
			catch (UnsupportedEncodingException | IllegalArgumentException e)
			{
				// a value whose percent sign starts no escape, e.g. "100% Love", is kept as it is
				e.printStackTrace();
			}
			// Builds one row for the download queue provider; control starts at 0 and the MIME
			// type is fixed as audio/mp3.
			ContentValues values = new ContentValues();
			values.put("title", songTitle);
			values.put("artist", songArtist);
			values.put("album", songAlbum);
			values.put("control", 0);
			values.put("uri", currentUri);
			values.put("mimetype", "audio/mp3");
			values.put("firsturl", selected.firstUrl);
			// Pleer links are fetched in one part; other sources in "threadnum" parts.
			if (!"Pleer".equals(selected.source))
			{
				// The part count comes from the threadnum preference, which is stored as a string;
				// when it is unset, the count is 2.
				values.put("remsubtask", Integer.parseInt(SearchresultActivity0.preferences.getString("threadnum", "2")));
			}
			else
			{
				values.put("remsubtask", 1);
			}
			// Example: title "Song" with artist "Band" gives the hint "Song-Band"; an empty artist
			// gives just "Song".
			if (songArtist == null || "".equals(songArtist))
			{
				values.put("hint", songTitle);
			}
			else
			{
				values.put("hint", songTitle + "-" + songArtist);
			}
			// A null URI from the provider means the row was not stored, so the error toast
			// replaces the started one.
			Uri result = context.getContentResolver().insert(DownloadQueue.CONTENT_URI, values);
			if (result == null)
			{
				Toast.makeText(context, R.string.ERR_DATABASE_FAILURE, Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, R.string.INFO_DOWNLOAD_STARTED, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onTrack(SongInfo track)
	{
		progressDialog.dismiss();
		// Once a source has no more pages, its parked results are added a single time and the
		// static list is set to null, so a later call cannot add them again.
		if (!SearchTask.hasMore && SearchTask.lastResults != null)
		{
			for (SongInfo item : (List<SongInfo>) SearchTask.lastResults)
			{
				resultAdapter.addItem(item);
			}
			SearchTask.lastResults = null;
		}
		if (!JdTask.hasMore && JdTask.lastResults != null)
		{
			for (SongInfo item : (List<SongInfo>) JdTask.lastResults)
			{
				resultAdapter.addItem(item);
			}
			JdTask.lastResults = null;
		}

		// A null track, as onSearchFinished sends, only flushes the parked results.
		if (resultAdapter != null && track != null)
		{
			resultAdapter.addItem(track);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onSearchFinished()
	{
		// The dialog is dismissed only when all four sources report no more pages.
		if (!GetTuneTask.hasMore && !JdTask.hasMore && !OtherSourceTask.hasMore && !SearchTask.hasMore)
		{
			progressDialog.dismiss();
		}
		// Results a short last page parked are shown now, not with some later track.
		if ((!SearchTask.hasMore && SearchTask.lastResults != null) || (!JdTask.hasMore && JdTask.lastResults != null))
		{
			onTrack(null);
		}

		// The counters make sure each follow-up task starts at most once per search (search resets
		// them).
		if (!SearchTask.hasMore && getTuneStarted == 0)
		{
			// GetTuneTask follows SearchTask and OtherSourceTask follows JdTask, each starting
			// once its source has run out of pages.
			getTuneStarted++;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				getTuneTask = new GetTuneTask(this);
				// Mode "1" with the plain keyword: the URL builder encodes it.
				getTuneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "1", keyword });
			}
			else
			{
				getTuneTask = new GetTuneTask(this);
				getTuneTask.execute(new String[] { "1", keyword });
			}
		}
		if (!JdTask.hasMore && pleerStarted == 0)
		{
			pleerStarted++;
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				pleerTask = new OtherSourceTask(this);
				pleerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "1", keyword });
			}
			else
			{
				pleerTask = new OtherSourceTask(this);
				pleerTask.execute(new String[] { "1", keyword });
			}
		}
		// The next button is enabled after every finished batch, whether or not a follow-up task
		// started.
		footer.setNextEnabled(true);
	}

	@Override
	public void onSearchStart()
	{
	}

	@Override
	public void onPage(SearchInfo page)
	{
		// A page that arrives while no adapter exists is dropped.
		if (resultAdapter != null)
		{
			// Each page brings the next link of its own source; the links are kept per source
			// until SearchTaskStarter uses them.
			if (resultAdapter.pageState != null)
			{
				if (page.ttdtNextPageUrl != null)
				{
					resultAdapter.pageState.ttdtNextPageUrl = page.ttdtNextPageUrl;
				}
				if (page.jdNextPageUrl != null)
				{
					resultAdapter.pageState.jdNextPageUrl = page.jdNextPageUrl;
				}
				if (page.nextPageUrl != null)
				{
					resultAdapter.pageState.nextPageUrl = page.nextPageUrl;
				}
				if (page.otherSourceNext != null)
				{
					resultAdapter.pageState.otherSourceNext = page.otherSourceNext;
				}

				// The footer is shown only when this page has a next page.
				if (page.ttdtNextPageUrl != null || page.jdNextPageUrl != null || page.nextPageUrl != null || page.otherSourceNext != null)
				{
					footer.show();
				}
			}
			else
			{
				// The first page after a new adapter becomes the stored state itself; its links
				// are kept as they are, and the footer check does not run for it.
				resultAdapter.pageState = page;
			}
		}
	}
}
