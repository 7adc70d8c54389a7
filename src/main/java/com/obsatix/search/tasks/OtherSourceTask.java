/*
 * Runs one search through PleerSearcher on a background thread and passes each song, then the
 * pager info, to a SearchListener on the UI thread. params[0] "1" builds the URL from the query in
 * params[1], "2" uses params[1] directly, such as a next page URL, and any other value returns 0.
 * The static hasMore flag is shared by all instances; it is set true before each search and
 * cleared when seven or fewer songs come back.
 */
package com.obsatix.search.tasks;

import android.os.AsyncTask;

import java.util.List;

import com.obsatix.app.util.Logger;

public class OtherSourceTask extends AsyncTask<String, Object, Integer> {

    public static boolean hasMore = true;
    private SearchListener listener = null;

    @Override
    protected Integer doInBackground(String... params) {
        return fetch(params);
    }

    public OtherSourceTask(SearchListener sl) {
        listener = sl;
    }

    protected Integer fetch(String... params) {
        String mode = params[0];

        String url;
        if (mode.equals("1")) {
            url = SearchUrls.buildPleerUrl(params[1]);
        } else if (mode.equals("2")) {
            url = params[1];
        } else {
            return 0;
        }

        PleerSearcher searcher = new PleerSearcher();
        hasMore = true;

        List result = searcher.search(url);
        // Seven or fewer results end paging; those results are still published, without the pager
        // info.
        if (result.size() <= 7) {
            hasMore = false;
            for (Object song : result) {
                publishProgress(song);
            }
            // -1 marks the short-result case, but onFinished does not pass the code on.
            return -1;
        }

        for (int i = 0; i < result.size(); i++) {
            SongInfo info = (SongInfo) result.get(i);
            publishProgress(info);
        }

        // The pager is read from the same searcher after its search, so it describes this result
        // page.
        SearchInfo searchInfo = searcher.getPager();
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
            // Each progress item is dispatched by its runtime type, and items of other types are
            // ignored.
            if (SongInfo.class.isInstance(progress[0])) {
                listener.onTrack((SongInfo) progress[0]);
            } else if (SearchInfo.class.isInstance(progress[0])) {
                listener.onPage((SearchInfo) progress[0]);
            }
        }
    }

    protected void onFinished(final Integer finalResult) {
        if (listener != null) {
            listener.onSearchFinished();
        }
    }
}
