/*
 * Loads one page of songs for a URL, first from the cache and otherwise from a JSON array fetched
 * over HTTP, then sets the next page URL from the number after the URL's last "&p=". A cache hit
 * sets the shared CacheFlags.fromCache and returns the stored list and SearchInfo at once,
 * skipping the paging step. On a network fetch, the page counts as full when the array had at
 * least 10 elements. getInfo reflects the most recent loadSongs call.
 */
package com.obsatix.search.tasks;

import android.content.Context;
import android.text.Html;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SongPageLoader {
    private final Context context;
    private SearchInfo info;

    public SongPageLoader(Context con) {
        context = con;
    }

    public List loadSongs(String url) {
        List songs = new LinkedList();
        JSONArray jsongs = null;
        int length = 0;

        try {
            // Only checks that the cache file exists; it does not check whether the file can be
            // read.
            boolean bCached = CacheStore.isCached(url, context);

            if (bCached) {
                CacheFlags.fromCache = true;
                Object[] cached = CacheStore.loadCached(url, context);
                // If loadCached failed, its array holds nulls, so both the returned list and info
                // are null.
                songs = (List) cached[0];
                info = (SearchInfo) cached[1];
                return songs;
            } else {
                URL pageURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) pageURL.openConnection();
                conn.setRequestProperty("User-Agent",
                        "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
                conn.setDoInput(true);
                InputStream iStream = null;

                // Any status code other than 200 leaves the stream null, so the page has no songs
                // and no next page.
                if (conn.getResponseCode() == 200) {
                    iStream = new BufferedInputStream(conn.getInputStream());
                }

                if (iStream != null) {
                    byte[] tmpB = new byte[4096];
                    int read = 0;
                    ByteArrayOutputStream ibs = new ByteArrayOutputStream();
                    while ((read = iStream.read(tmpB)) != -1) {
                        ibs.write(tmpB, 0, read);
                    }
                    // The bytes are decoded with the platform default charset.
                    String results = new String(ibs.toByteArray());
                    try {
                        // A body that is not a JSON array leaves length at 0, which gives no songs
                        // and no next page.
                        jsongs = new JSONArray(results);
                        length = jsongs.length();
                    } catch (JSONException e) {
                    }

                    for (int i = 0; i < length; i++) {

                        JSONObject obj = null;
                        try {
                            // Elements that are not objects are skipped, but they still count
                            // toward length in the full-page check below.
                            obj = jsongs.getJSONObject(i);
                        } catch (Exception e) {
                            // 没获取到，对象，
                            obj = null;
                        }

                        if (obj != null) {
                            try {
                                SongInfo songInfo = new SongInfo();
                                songInfo.title = obj.getString("title");
                                songInfo.title = Html.fromHtml(songInfo.title).toString();
                                songInfo.artist = obj.getString("artist");
                                songInfo.artist = Html.fromHtml(songInfo.artist).toString();
                                // The album field is filled from the "songtime" key.
                                songInfo.album = obj.getString("songtime");
                                songInfo.url = obj.getString("mp3path");
                                songInfo.source = "GOR";
                                songs.add(songInfo);
                            } catch (JSONException e) {
                                // a malformed entry ends the list
                                break;
                            }
                        }
                    }// for
                }

            }// is cached...
        } catch (IOException e) {
            // Only IOException is caught here; any other exception leaves this method.
            e.printStackTrace();
        }

        info = new SearchInfo();
        String urlHead = "&p=";
        // The page is everything after the last "&p=", so the URL must end with it and a number;
        // otherwise parseInt can throw out of this method.
        int indH = url.lastIndexOf("&p=");
        int page = Integer.parseInt(url.substring(indH + urlHead.length()));
        // The prefix keeps "&p=", so only the number is replaced.
        String newUrlPref = url.substring(0, indH + urlHead.length());

        // For example, "…&p=3" with 10 elements gives "…&p=4", while 9 elements give no next page.
        if (length < 10) {
            info.nextPageUrl = null;
        } else {
            info.nextPageUrl = newUrlPref + ++page;
        }
        return songs;
    }

    public SearchInfo getInfo() {
        return info;
    }
}
