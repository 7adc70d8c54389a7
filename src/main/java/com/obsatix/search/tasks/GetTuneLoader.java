/*
 * Fetches one HTML result page, decodes it as windows-1251, and scrapes each track list item into
 * a SongInfo by slicing between fixed text markers. parseList also works out the next page URL
 * from the q and page parameters of the requested URL and stores it in a SearchInfo. Callers must
 * read that SearchInfo through getInfo after parseList. Any exception ends parsing silently and
 * returns the songs collected so far; in that case the next page URL stays unset.
 */
package com.obsatix.search.tasks;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;

class GetTuneLoader {

    /**
     * Replaced by every parseList call and null before the first one.
     */
    private SearchInfo info;

    public GetTuneLoader() {
    }

    public List parseList(String getTuneUrl) {
        List<SongInfo> songs = new LinkedList<SongInfo>();
        info = new SearchInfo();
        try {
            URL url = new URL(getTuneUrl);
            URLConnection conn = url.openConnection();
            conn.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.89 Safari/537.1");
            // Connection attempts give up after 7000 ms.
            conn.setConnectTimeout(7000);

            char[] tmpB = new char[4096];
            int read = 0;
            StringBuilder strb = new StringBuilder();

            // The charset is fixed here instead of being taken from the response headers.
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),"windows-1251"));

            while ((read = reader.read(tmpB)) != -1) {
                strb.append(tmpB, 0, read);
            }
            String results = strb.toString();
            // When the markers are missing this gives null, and the indexOf call below throws; the
            // catch then returns an empty list.
            results = extractTrackList(results);

            // Keeps the text before the first closing list tag, which drops the "</ul>" that
            // extractTrackList left at the end.
            int ind = results.indexOf("</ul>");
            results = results.substring(0, ind);

            // Produces one piece per list item; split drops the empty piece after the final
            // "</li>".
            String[] items = results.split("</li>");

            for (String item : items) {
                // prepare songinfo
                // title:
                // class="playlist-name" 
                // </h2>
                // <em> 
                // </em>
                // ">
                // "</a>

                // artist:
                // <b> 
                // </b>
                // ">
                // "</a>

                // "data-mp3="
                // "data-duration"

                // class="playlist-duration">
                // </span>

                SongInfo sInfo = new SongInfo();
                sInfo.album = "unknown album";
                sInfo.source = "GetTune";

                // The title is narrowed in three steps, and extractBetween passes null along once
                // any marker is missing, so a null result means one of the steps failed.
                String title = extractBetween(item, "class=\"playlist-name\"", "</h2>");
                title = extractBetween(title, "<em>", "</em>");
                title = extractBetween(title, "\">", "</a>");

                // Pieces without a title are dropped, so fragments that are not tracks produce no
                // entry.
                if (title == null)
                    continue;
                sInfo.title = title;

                String artist = extractBetween(item, "<b>", "</b>");
                artist = extractBetween(artist, "\">", "</a>");

                if (artist != null) {
                    sInfo.artist = artist;
                } else {
                    sInfo.artist = "unknown artist";
                }

                // The URL is null when this marker is absent, but the song is still added.
                String mp3 = extractBetween(item, "data-mp3=\"", "\" data-duration");
                sInfo.url = mp3;

                sInfo.duration = extractBetween(item, "class=\"playlist-duration\">", "</span>");

                songs.add(sInfo);
            }// for

            // query
            String sArgs = "&q=";
            // The query is the text between "&q=" and "&page=", so q must come before page; if
            // either is missing, substring throws and no next page is set.
            String query = getTuneUrl.substring(getTuneUrl.indexOf(sArgs) + sArgs.length(), getTuneUrl.indexOf("&page="));
            String pageArgs = "page=";
            // Everything after the first "page=" is parsed as the number, so page must be the last
            // parameter.
            String pageS = getTuneUrl.substring(getTuneUrl.indexOf(pageArgs) + pageArgs.length(), getTuneUrl.length());
            int page = Integer.valueOf(pageS);
            String pageUrl = decodeBase64("aHR0cDovL2dldC10dW5lLm5ldC8/YT1tdXNpYyZxPQ==");

            // Pages below 5 get a next URL with the number raised by one, while pages 5 and above
            // get none. For example, page=3 yields a URL ending "&page=4", and page=5 ends paging.
            if (page == 1) {
                page = page + 1;
                info.nextPageUrl = pageUrl + query + "&page=" + page;
            } else {
                if (page < 5) {
                    page = page + 1;
                    info.nextPageUrl = pageUrl + query + "&page=" + page;
                } else if (page == 5) {
                    info.nextPageUrl = null;
                } else
                    info.nextPageUrl = null;
            }
        } catch (Exception e) {
        }
        return songs;
    }

    // returns the query unchanged
    public String passThrough(String q) {
        return q;
    }

    /**
     * Returns the text from the first track item through the end of the first "</li></ul>", or
     * null if the response is null or either marker is absent.
     */
    private static String extractTrackList(String response) {
        String result = null;

        if (response != null) {
            int startI = response.indexOf("<li class=\"track\"");

            if (startI >= 0) {
                int endI = response.indexOf("</li></ul>");
                if (endI >= 0) {
                    result = response.substring(startI, endI + "</li></ul>".length());
                }
            }
        }

        return result;

    }

    /**
     * Returns the text between the first s and the next e after it, or null if either is missing.
     */
    private static String extractBetween(String response, String s, String e) {
        String result = null;
        if (response != null) {
            int startIndex = response.indexOf(s);
            if (startIndex >= 0) {
                startIndex += s.length();
                int endIndex = response.indexOf(e, startIndex);
                if (endIndex >= 0) {
                    result = response.substring(startIndex, endIndex);
                }
            }
        }

        return result;
    }

    public SearchInfo getInfo() {
        return info;
    }

    private static String decodeBase64(String str) {
        // The decoded bytes become a String using the platform default charset.
        byte[] bTemp = Base64.decode(str, Base64.DEFAULT);
        return new String(bTemp);
    }

}
