/*
 * Fetches a JSON search response, turns each entry of its "tracks" array into a SongInfo tagged
 * "Pleer", and works out the next page URL into the pager field. The pager is replaced at the
 * start of every search call, so readers see only the latest call's paging. Any failure is caught
 * and printed, and search returns whatever songs were parsed before it.
 */
package com.obsatix.search.tasks;

import android.text.Html;

import java.io.Closeable;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PleerSearcher {

    /**
     * Package-private so FallbackSearchTask can read it directly. A null otherSourceNext means no
     * further page.
     */
    SearchInfo pager;

    public List search(String reqURL) {
        List retval = new LinkedList();
        pager = new SearchInfo();
        try {
            URL u = new URL(reqURL);
            HttpURLConnection urlConn = (HttpURLConnection) u
                    .openConnection();
            urlConn
                    .setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");

            urlConn.setDoInput(true);
            InputStreamReader is = new InputStreamReader(urlConn
                    .getInputStream(), "utf-8");
            StringBuilder sb = new StringBuilder(4096);
            char[] buffer = new char[4096];
            int read = 0;
            // The loop ends when read returns -1 at the end of the stream.
            while ((read = is.read(buffer, 0, buffer.length)) > 0) {
                sb.append(buffer, 0, read);
            }

            closeQuietly(is);
            String output = sb.toString();

            // The response must be an object with a "tracks" array and a "found" total; the total
            // is later parsed as an int.
            JSONObject jsonObject = new JSONObject(output);
            JSONArray array = jsonObject.getJSONArray("tracks");
            String found = jsonObject.getString("found");
            int reslen = array.length();
            for (int i = 0; reslen > i; i++) {
                JSONObject object = (JSONObject) array.opt(i);
                // The title is URL-decoded first, then HTML entities are turned into plain text.
                String name = URLDecoder.decode(object.getString("track"),
                        "UTF-8");
                name = Html.fromHtml(name).toString();

                String singer = object.getString("artist");
                String url = object.getString("file");
                String size = object.getString("size");

                // The literal text "null" becomes an empty string for the title, artist and URL,
                // but not for size.
                if (name.equals("null")) {
                    name = "";
                }
                if (singer.equals("null")) {
                    singer = "";
                }
                if (url.equals("null")) {
                    url = "";
                }

                SongInfo temp = new SongInfo();
                temp.url = url;
                temp.title = name;
                temp.artist = singer;

                // A size that is missing or not a number becomes "unknown".
                try {
                    temp.size = formatSize(Long.parseLong(size));
                } catch (Exception e) {
                    temp.size = "unknown";
                }

                temp.extra = "";

                temp.source = "Pleer";

                retval.add(temp);
            }

            // 获取下一页地址

            String q = extractBetween(reqURL, "?q=", "&limit");
            // With reqURL ending "?q=abc&limit=30&page=1", q is "abc", limit is "30" and curpg is
            // everything after "&page=", here "1". A missing marker gives null, and the int parse
            // below then throws into the outer catch.
            String limit = extractBetween(reqURL, "&limit=", "&page");
            String curpg = reqURL
                    .substring(reqURL.indexOf("&page=") + "&page=".length());

            // With limit 30, page 1 and found 45: 30 < 45, so page 2 gets a link. On page 2, 60 >=
            // 45 ends the paging.
            if (Integer.valueOf(limit) * Integer.valueOf(curpg) >= Integer
                    .valueOf(found)) {
                pager.otherSourceNext = null;
            } else {
                int per = Integer.valueOf(limit);
                int pn = Integer.valueOf(curpg);
                curpg = String.valueOf(pn + 1);

                // q is reused exactly as cut from reqURL, so it keeps the encoding it already had.
                pager.otherSourceNext = Utils.decodeBase64("aHR0cDovL3BsZWVyLmNvbQ==")
                        + "/browser-extension/search?q=" + q + "&limit=" + per
                        + "&page=" + curpg;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return retval;
    }

    /**
     * Uses binary units with two decimals. For example, 3500000 / 1048576 ≈ 3.338 gives "3.34MB",
     * 512 gives "512.00B" and 0 gives "0B".
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (size != 0) {
            if (size < 1024) {
                fileSizeString = df.format((double) size) + "B";
            } else if (size < 1048576) {
                fileSizeString = df.format((double) size / 1024) + "KB";
            } else if (size < 1073741824) {
                fileSizeString = df.format((double) size / 1048576) + "MB";
            } else {
                fileSizeString = df.format((double) size / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }

    private static void closeQuietly(Closeable closeable) {

        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private static String extractBetween(String value, String a, String b) {
        // Return a substring between the two strings.
        return extractBetweenFrom(value, 0, a, b);
    }

    private static String extractBetweenFrom(String value, int fromIndex,
                                             String a, String b) {
        String out = null;
        if (value == null)
            return out;
        // Returns null if value is null or either marker is missing after fromIndex.
        int posA = value.indexOf(a, fromIndex);
        if (posA >= 0) {
            int adjustedPosA = posA + a.length();
            int posB = value.indexOf(b, adjustedPosA);
            if (posB >= 0) {
                out = value.substring(adjustedPosA, posB);
            }
        }
        return out;
    }

    public String passThrough(String url) {
        // Returns the URL unchanged; TrackResolveTask calls it for Pleer tracks.
        return url;
    }

    public SearchInfo getPager() {

        return pager;
    }
}
