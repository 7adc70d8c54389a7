/*
 * Queries a JSON track API and turns each entry of its results array into a SongInfo, then builds
 * the next page URL by adding 25 to the offset parameter. Only a 200 response is read; other
 * status codes or any exception give an empty or partial list. getInfo returns the SearchInfo from
 * the latest parseList call, and that object holds jdNextPageUrl only when a full page of 25
 * entries came back.
 */
package com.obsatix.search.tasks;

import android.text.Html;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class JdLoader {

    /**
     * Replaced by every parseList call.
     */
    private SearchInfo info;

    public JdLoader() {}

    public List parseList(String url) {
        List<SongInfo> songs = new LinkedList<SongInfo>();
        info = new SearchInfo();
        try {
            URL pageURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) pageURL.openConnection();
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:35.0) Gecko/20100101 Firefox/35.0");
            conn.setDoInput(true);
            InputStream iStream = null;

            // Any status code other than 200 leaves the stream null, so nothing is parsed and an
            // empty list is returned.
            if (conn.getResponseCode() == 200) {
                iStream = new BufferedInputStream(conn.getInputStream());
            }

            if (iStream != null) {
                char[] tmpB = new char[4096];
                int read = 0;
                StringBuilder strb = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));

                while ((read = reader.read(tmpB)) != -1) {
                    strb.append(tmpB, 0, read);
                }

                String body = strb.toString();
                if (!TextUtils.isEmpty(body)) {
                    // Drops everything before the "results" key and adds an opening brace so the
                    // rest parses as an object. If the key is missing, indexOf gives -1, substring
                    // throws, and the catch returns an empty list.
                    body = "{" + body.substring(body.indexOf("\"results\""));
                    JSONObject obj = new JSONObject(body);

                    JSONArray results = obj.getJSONArray("results");
                    if (results != null) {
                        for (int i = 0; i < results.length(); i++) {
                            final JSONObject song = (JSONObject) results.opt(i);

                            String title = song.getString("name");
                            // HTML entities in each text field are decoded before use.
                            title = Html.fromHtml(title).toString();
                            String artist = song.getString("artist_name");
                            artist = Html.fromHtml(artist).toString();
                            String album = song.getString("album_name");
                            album = Html.fromHtml(album).toString();
                            String audio = song.getString("audio");
                            // Removes every backslash left in the audio URL.
                            audio = audio.replace("\\", "");

                            // Entries without audio are skipped, while a missing key makes
                            // getString throw, which ends the whole parse with the songs gathered
                            // so far.
                            if (TextUtils.isEmpty(audio))
                                continue;

                            SongInfo sInfo = new SongInfo();
                            sInfo.url = audio;

                            if (!TextUtils.isEmpty(title)) {
                                sInfo.title = title;
                            } else {
                                sInfo.title = "unknown name";
                            }

                            if (!TextUtils.isEmpty(artist)) {
                                sInfo.artist = artist;
                            } else {
                                sInfo.artist = "unknown artist";
                            }

                            if (!TextUtils.isEmpty(album)) {
                                sInfo.album = album;
                            } else {
                                sInfo.album = "unknown album";
                            }

                            sInfo.source = "JD";

                            songs.add(sInfo);
                        }
                        // found out next page...
                        // add 25 to "offset="
                        String sArgsPG = "&offset=";
                        // The offset is the text between "&offset=" and "&limit=25", so the URL
                        // must carry both in that order. For example, "&offset=50&limit=25…" gives
                        // 50, and with 25 results the next offset is 75.
                        int offsetInd = url.indexOf(sArgsPG);
                        int sEndPart = url.indexOf("&limit=25");
                        int offset = Integer.valueOf(url.substring(offsetInd + sArgsPG.length(), sEndPart));
                        // endPart keeps "&limit=25" and everything after it, so the next URL
                        // carries the same remaining parameters.
                        String endPart = url.substring(sEndPart);
                        // Fewer than 25 results means this was the last page, so jdNextPageUrl
                        // stays null.
                        if (results.length() == 25) {
                            offset += 25;
                            // The host prefix is decoded at run time, and the path and client_id
                            // text are fixed.
                            info.jdNextPageUrl = Utils
                                    .decodeBase64("aHR0cDovL2FwaS5qYW1lbmRvLmNvbQ==") + "/v3.0/tracks/?client_id=YOUR_CLIENT_ID&offset=" + offset + endPart;
                        }
                        if (iStream != null) {
                            iStream.close();
                        }

                    }
                }
            }
        } catch (Exception e) {
        }
        return songs;
    }

    // returns the query unchanged
    public String passThrough(String q) {
        return q;
    }

    public SearchInfo getInfo() {
        return info;
    }
}
