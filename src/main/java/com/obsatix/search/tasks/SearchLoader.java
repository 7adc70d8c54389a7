/*
 * Fetches one page of a JSON song search, builds a SongInfo for each entry of its data array, and
 * derives the next page URL from the request's size, page and q parameters plus the response's
 * allPage count. For each entry it URL-decodes and HTML-decodes the song name, picks an mp3 stream
 * URL by its quality label, and puts placeholder text in place of missing fields. getInfo must be
 * read after searchSongs. Any exception stops parsing silently and returns the songs gathered so
 * far.
 */
package com.obsatix.search.tasks;

import android.text.Html;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchLoader {

    private SearchInfo info;

    private String query = null;

    public SearchLoader()
    {
    }

    public List searchSongs(String searchURL) {
        List<SongInfo> songs = new LinkedList<SongInfo>();
        // A fresh SearchInfo with no next page, which is what remains if the request or parsing
        // fails.
        info = new SearchInfo();
        try {
            URL pageURL = new URL(searchURL);
            HttpURLConnection conn = (HttpURLConnection) pageURL.openConnection();
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.2; WOW64; rv:30.0) Gecko/20100101 Firefox/30.0");
            // Connection attempts give up after 15000 ms.
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            InputStream iStream = null;

            // Any status code other than 200 leaves the stream null, giving an empty list and no
            // next page.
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
                String results = strb.toString();

                JSONObject mainJobj = new JSONObject(results);
                JSONArray responses = mainJobj.getJSONArray("data");
                // allPage is read as text here and parsed as an integer only for the last-page
                // check.
                String allPage = mainJobj.getString("allPage");

                int length = responses.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jObj = (JSONObject) responses.opt(i);

                    String token = jObj.getString("song_name");
                    // Song names arrive URL-encoded; HTML entities are decoded after that.
                    token = URLDecoder.decode(token, "UTF-8");
                    token = Html.fromHtml(token).toString();

                    String singer = jObj.getString("singer_name");
                    String album = jObj.getString("album_name");

                    JSONArray urlArray = jObj.getJSONArray("url_list");
                    int urlArrLen = urlArray.length();

                    // Stays null when no mp3 variant carries either quality label; it is turned
                    // into an empty string below.
                    String urlStr = null;
                    for (int j = 0; j < urlArrLen; j++) {
                        JSONObject urlObj = (JSONObject) urlArray.opt(j);
                        String format = urlObj.getString("format");

                        if ("mp3".equals(format)) {
                            String quality = urlObj.getString("type_description");
                            // The label is URL-encoded so that it can be compared with the fixed
                            // ASCII forms below.
                            quality = URLEncoder.encode(quality, "UTF-8");
                            // Every match overwrites urlStr, so when both labels are present the
                            // one listed later in url_list wins.
                            if ("%E5%8E%8B%E7%BC%A9%E5%93%81%E8%B4%A8".equals(quality)) {
                                urlStr = urlObj.getString("url");
                            }
                            if ("%E6%A0%87%E5%87%86%E5%93%81%E8%B4%A8".equals(quality)) {
                                urlStr = urlObj.getString("url");
                            }
                        }
                    }

                    String title, artist, songUrl;
                    title = token;
                    artist = singer;

                    String album2 = album;

                    songUrl = urlStr;

                    // The literal text "null" counts as missing, just like a real null.
                    if (title == null || title.equals("null")) {
                        title = "unknown title";
                    }
                    if (artist == null || artist.equals("null")) {
                        artist = "unknown artist";
                    }

                    if (album2 == null || album2.equals("null")) {
                        album2 = "unknown album";
                    }

                    // Entries with no usable URL are still kept, with an empty url.
                    if (songUrl == null || songUrl.equals("null")) {
                        songUrl = "";
                    }

                    SongInfo entry = new SongInfo();
                    entry.url = songUrl;
                    entry.title = title;
                    entry.artist = artist;
                    entry.album = album2;
                    entry.source = "TTDT";
                    songs.add(entry);

                }

                // query...
                // &size=10&page=4&q=aaa
                String sStr = "&q=";
                // The query is all the text after the first "&q=", so q must be the last
                // parameter. For example, "…size=10&page=4&q=aaa" gives query "aaa", size "10" and
                // page "4".
                String query = searchURL.substring(searchURL.indexOf(sStr) + sStr.length(), searchURL.length());
                String size = extractBetween(searchURL, "size=", "&page=");
                String page = extractBetween(searchURL, "&page=", "&q=");

                // If size or page is missing or not numeric, this throws and the new info below is
                // never created, so the earlier one without a next page is kept.
                int sizeI = Integer.valueOf(size);
                int pageI = Integer.valueOf(page);
                // Replaces the earlier info, so only the paging result computed here is returned
                // by getInfo.
                info = new SearchInfo();

                // The host part is decoded at run time, and the path and size parameter are
                // appended to it.
                String pageUrlTF = decodeBase64("aHR0cDovL3NvLmFyZC5peXlpbi5jb20=") + "/v2/songs/search?size=";
                // Pages count from 1 and are compared after incrementing; e.g. page 4 with allPage
                // 5 becomes 5, which is still a page, and page 5 ends paging.
                ++pageI;
                if (pageI > Integer.valueOf(allPage)) {
                    info.ttdtNextPageUrl = null;
                } else {
                    // The next URL is rebuilt with size, page and q in the same order, so the next
                    // call can parse it the same way.
                    info.ttdtNextPageUrl = pageUrlTF + sizeI + "&page=" + pageI + "&q=" + query;
                }
            }

            if (iStream != null) {
                iStream.close();
            }

        } catch (Exception e) {
        }
        return songs;
    }

    public SearchInfo getInfo() {
        return info;
    }

    /**
     * Returns the text between the first startTag and the next endTag after it, or null when the
     * response is null or either tag is absent.
     */
    private static String extractBetween(String response, String startTag, String endTag) {
        String result = null;
        if (response != null) {
            int startIndex = response.indexOf(startTag, 0);
            if (startIndex >= 0) {
                startIndex += startTag.length();
                int endIndex = response.indexOf(endTag, startIndex);
                if (endIndex >= 0) {
                    result = response.substring(startIndex, endIndex);
                }
            }
        }
        return result;
    }

    private static String decodeBase64(String str) {
        // The decoded bytes become a String using the platform default charset.
        byte[] bTemp = Base64.decode(str, Base64.DEFAULT);
        return new String(bTemp);
    }
}
