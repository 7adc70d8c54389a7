/*
 * Shows a list of popular tracks loaded from a URL given to newInstance. onCreateView inflates the
 * layout and finds the list; onActivityCreated attaches a TopTracksAdapter and a click listener,
 * then runs SearchTask2 in mode "2" with the URL. The task reports songs through onResult, which
 * hides the placeholder and appends a TrackItem for each one. onDestroy cancels the task if it has
 * not finished.
 */
package com.obsatix.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obsatix.app.util.Logger;
import com.obsatix.app.util.SongInfo;
import com.obsatix.app.util.SearchListener;
import com.obsatix.app.util.SearchTask2;

public class PopularFragment2 extends Fragment implements SearchListener {


    ListView listView;
    TopTracksAdapter adapter;
    FragmentActivity activity;
    private View rootView;
    SearchTask2 loadTask = null;
    
	/**
	 * The URL is stored under the key "u" and read in onActivityCreated, so the fragment must be
	 * created here.
	 */
	static PopularFragment2 newInstance(String url)
	{
		PopularFragment2 fragment = new PopularFragment2();
		Bundle bundle = new Bundle();
		bundle.putString("u", url);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.popular, container, false);
		listView = (ListView)rootView.findViewById(R.id.popular);
		return rootView;
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new TopTracksAdapter(this, activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new PopularItemClickListener2(this));
		loadTask = new SearchTask2(this);
		// getArguments is assumed non-null, which holds for fragments built by newInstance.
		loadTask.execute(new String[] { "2", getArguments().getString("u") });
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.logInfo("", "iii");
		super.onCreate(savedInstanceState);
	}

	@Override
    public void onDestroy()
    {
        // cancel(true) also asks for the worker thread to be interrupted.
        if( loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED)
        {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
	public void onResult(SongInfo song) {
    	// The centre placeholder text is hidden once the first result arrives.
    	if(rootView.findViewById(R.id.center_text).getVisibility() != View.GONE)
		{
			rootView.findViewById(R.id.center_text).setVisibility(View.GONE);
		}
		// Only the title and the artist are copied into the new track; a result that arrives
		// before the adapter exists is dropped.
		if(adapter != null)
    	{
    		TrackItem track = new TrackItem(this);
    		track.title = song.songName;
    		track.artist = song.artist;
			adapter.addTrack(track);
    	}
	}

}
