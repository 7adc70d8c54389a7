/*
 * Runs one search on a background thread and passes each song, then the paging info, to a
 * SearchListener on the UI thread. params[0] selects the mode: "1" builds the URL from the query
 * in params[1], "2" uses params[1] as a ready URL such as a next page URL, and any other value
 * returns 0 without fetching. The static hasMore flag is shared by all instances and is reset to
 * true at the start of each fetch. After cancellation the listener is dropped, so no further
 * callbacks reach it.
 */
package com.obsatix.search.tasks;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

public class GetTuneTask extends AsyncTask<String, Object, Integer> {

    public static boolean hasMore = true;
    private SearchListener listener = null;

    @Override
    protected Integer doInBackground(String... params) {
        return fetch(params);
    }

    public GetTuneTask(SearchListener sl) {
        listener = sl;
    }

    protected Integer fetch(String... params) {
        String mode = params[0];

        String url;
        if (mode.equals("1")) {
            url = SearchUrls.buildGetTuneUrl(params[1]);
            // Logs the built URL at error level under the tag "TTT".
            Log.e("TTT", "GTUrl is " + url);
        } else if (mode.equals("2")) {
            url = params[1];
        } else {
            return 0;
        }

        GetTuneLoader loader = new GetTuneLoader();
        hasMore = true;

        List result = loader.parseList(url);
        // Seven or fewer results count as no more pages; those few results are still published,
        // without the paging info.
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

        SearchInfo searchInfo = loader.getInfo();
        // Published after every song, so the listener receives the paging info last.
        publishProgress(searchInfo);

        return 1;
    }

    @Override
    protected void onCancelled() {
        listener = null;

    }

    @Override
    protected void onPostExecute(Integer result) {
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
