/*
 * Shows a ranked list of songs for one category, whose code newInstance puts in the arguments.
 * Once the activity exists, it sets up the adapter and click listener and then starts a SearchTask
 * with "2" and that code. The task calls onSongFound for each song and onSearchFinished at the
 * end. A task still running when the fragment is destroyed is cancelled.
 */
package com.obsatix.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.obsatix.app.util.SearchCallback;
import com.obsatix.app.util.SearchTask;
import com.obsatix.app.util.SongInfo;

public class PopularFragment extends Fragment implements SearchCallback {
    ListView listView;
    PopularAdapter adapter;
    private View rootView;
    Context context;
    /**
     * Stays null until onActivityCreated starts the search.
     */
    SearchTask task = null;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView is kept because both callbacks look up the center text in it.
        this.rootView = layoutInflater.inflate(R.layout.popular, viewGroup, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.popular);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.context = getActivity();
        this.adapter = new PopularAdapter(this, context);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new PopularItemClickListener(this));
        this.task = new SearchTask(this);
        // The category code comes from the arguments, so the fragment has to be made through
        // newInstance; a plain constructor leaves getArguments null.
        this.task.execute("2", getArguments().getString("bundle_category_code"));
    }

    static PopularFragment newInstance(String url) {
        PopularFragment fragment = new PopularFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_category_code", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroy() {
        // Only a task that exists and has not finished is cancelled, and interrupting it is
        // allowed.
        if (!(this.task == null || this.task.getStatus() == AsyncTask.Status.FINISHED)) {
            this.task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onSongFound(SongInfo songInfo) {
        // The center text is hidden once the first result arrives.
        if (this.rootView.findViewById(R.id.center_text).getVisibility() != View.GONE) {
            this.rootView.findViewById(R.id.center_text).setVisibility(View.GONE);
        }
        if (this.adapter != null) {
            // Each result becomes a PopularItem appended at the end, so ranks follow the order
            // results arrive in.
            PopularItem item = new PopularItem(this);
            item.title = songInfo.songName;
            item.artist = songInfo.artist;
            this.adapter.addItem(item);
        }
    }

    @Override
    public void onSearchFinished(int result) {
        // Loading is over: the centre text goes, and an empty list gets a short note instead.
        this.rootView.findViewById(R.id.center_text).setVisibility(View.GONE);
        // A search that ends with no rows shows a short toast.
        if (this.adapter != null && this.adapter.getCount() == 0) {
            Toast.makeText(this.context, "No songs found", Toast.LENGTH_SHORT).show();
        }
    }
}
