/*
 * Runs one search on a background thread and passes each song, then the paging info, to a
 * SearchListener on the UI thread. params[0] "1" builds the URL from the query in params[1], "2"
 * uses params[1] directly, and any other value returns 0 without fetching. When five or fewer
 * results come back, they are not published: they are stored in the static lastResults and hasMore
 * is cleared, so a caller must read them from there. Both statics are shared by all instances.
 */
package com.obsatix.search.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import com.obsatix.app.util.Logger;

public class JdTask extends AsyncTask<String, Object, Integer> {

    public static boolean hasMore = true;
    public static List lastResults = null;
    private SearchListener listener = null;

    @Override
    protected Integer doInBackground(String... params) {
        return fetch(params);
    }

    public JdTask(SearchListener sl) {
        listener = sl;
    }

    protected Integer fetch(String... params) {
        String mode = params[0];

        String url;
        if (mode.equals("1")) {
            url = SearchUrls.buildJdUrl(params[1]);
            Log.e("TTT", "JDUrl is " + url);
        } else if (mode.equals("2")) {
            url = params[1];
        } else {
            return 0;
        }

        JdLoader loader = new JdLoader();
        hasMore = true;

        List result = loader.parseList(url);
        // Logs the result count at error level under the tag "TTT".
        Log.e("TTT", "JDResult.size() is " + result.size());
        // For example, 5 results are stored and none are published, while 6 results are all
        // published followed by the page info.
        if (result.size() <= 5) {
            hasMore = false;
            lastResults = result;
            return -1;
        }

        for (int i = 0; i < result.size(); i++) {
            SongInfo info = (SongInfo) result.get(i);
            publishProgress(info);
        }

        SearchInfo searchInfo = loader.getInfo();
        publishProgress(searchInfo);

        return 1;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            // Logs only when a listener is set.
            Logger.logInfo("", "iii");
        }
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener makes later progress updates and onFinished do nothing.
        listener = null;
    }

    @Override
    protected void onPostExecute(final Integer result) {
        onFinished(result);
    }

    @Override
    protected void onProgressUpdate(Object... progress) {
        if (listener != null) {
            if (SongInfo.class.isInstance(progress[0])) {
                listener.onTrack((SongInfo) progress[0]);
            } else if (SearchInfo.class.isInstance(progress[0])) {
                listener.onPage((SearchInfo) progress[0]);
            }
        }
    }

    /**
     * The result code is not passed to the listener, so every outcome looks the same to it.
     */
    protected void onFinished(final Integer finalResult) {
        if (listener != null) {
            listener.onSearchFinished();
        }
    }

}
