/*
 * Runs a song search in the background. It fetches a result page, finds the table with id
 * otherTable and turns each data row into a SongInfo, which is published to the listener on the UI
 * thread. extractBetween walks the rows and cells, returning the text between a start and an end
 * marker from a given offset, and parseName, parseArtist and parseLink fill the info's fields. The
 * result is 1 when the page is walked, and 0 when the type is unknown or the page, table or header
 * row is missing.
 */
package com.obsatix.app.util;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class SearchTask2 extends AsyncTask<String, Object, Integer> {
	private SearchListener listener = null;

	public SearchTask2(SearchListener listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... sUrl) {
		// sUrl[0] selects the search type, and only "2" is handled; sUrl[1] is then the page URL.
		String type = sUrl[0];
		if (type.equals("2")) {
			String url = sUrl[1];
			Log.e("AAA", url);
			String content = HttpUtils.downloadGb2312Text(url);
			if (content == null) {

				return 0;
			}
			Logger.logError("Music", "search...4 ");
			String table = extractBetween(content, "id=\"otherTable\"",
					"</table>");
			// A missing table publishes one empty SongInfo, so the listener still gets a callback
			// before the 0 result.
			if (table == null) {
				SongInfo info = new SongInfo();
				publishProgress(info);
				return 0;
			}
			String headers = extractBetween(table, 0, "<th", "</tr>");
			if (headers == null) {
				return 0;
			}
			int pos = headers.length();
			// A table with headers but no data row gives null, which ends the loop at once.
			String record = extractBetween(table, pos, "<tr", "</tr>");
			while (record != null) {

				SongInfo info = new SongInfo();
				int recordPos = record.indexOf("<td");
				// the first column is skipped
				String colStr = extractBetween(record, recordPos, "<td",
						"</td>");

				if (colStr != null) {
					// This skips the cell's text plus "</td>" (5 chars) and the next "<td" (3
					// chars). In "<td>a</td><td>b</td>" the first cell gives ">a", so recordPos
					// goes from 0 to 10, the start of the second cell.
					recordPos += colStr.length() + 5 + 3;
					colStr = extractBetween(record, recordPos, "<td", "</td>");

					if (colStr != null) {
						recordPos += colStr.length() + 5 + 3;

						// A row is published only when name, artist, album and link all parse. The
						// cells are read in order: name, then artist, then one cell holding both
						// the album title and the href.
						boolean ret = parseName(colStr, info);
						if (ret) {
							colStr = extractBetween(record, recordPos, "<td",
									"</td>");
							if (colStr != null) {
								recordPos += colStr.length() + 5 + 3;
								ret = parseArtist(colStr, info);
								if (ret) {
									colStr = extractBetween(record, recordPos,
											"<td", "</td>");
									if (colStr != null) {
										recordPos += colStr.length() + 5 + 3;
										if (parseLink(colStr, info)) {
											// The two cells after the link are only logged; a row
											// without them counts them as empty.
											colStr = extractBetween(record,
													recordPos, "<td", "</td>");
											recordPos += (colStr == null ? 0 : colStr.length())
													+ 5 + 3;
											colStr = extractBetween(
													record, recordPos,
													"<td", "</td>");
											Logger.logInfo(
													"",
													recordPos
															+ (colStr == null ? 0 : colStr.length())
															+ 3
															+ 5
															+ "");
											if (info.songName == null
													&& info.artist == null
													&& info.album == null) {
												return -1;
											}
											publishProgress(info);
										}
									}
								}
							}
						}
					}
				}

				// The search for the next row starts after advancing by this row's text length.
				pos += record.length();
				record = extractBetween(table, pos, "<tr", "</tr>");
			}

			String tail = extractBetween(content, "<div class=\"page_tag\"",
					"</div>");

			// tail is null when the page has no page_tag div, which leaves nothing to check.
			if (tail != null && !tail.contains("music_page")) {
				String pageTag = extractBetween(content,
						content.indexOf("page_tag"),
						"<div class=\"page_tag\"", "</div>");
				Logger.logInfo("", pageTag + "");
			}
		} else {

			return 0;
		}

		return 1;
	}

	@Override
	protected void onPreExecute() {

		if (listener != null) {
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// Only SongInfo values reach the listener, and after cancellation the listener is null, so
		// nothing is delivered.
		if (listener != null && SongInfo.class.isInstance(values[0])) {
			listener.onResult((SongInfo) values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {

		onSearchFinished(result);
	}

	/**
	 * Runs on the UI thread with doInBackground's result; here it only logs when a listener is
	 * set.
	 */
	protected void onSearchFinished(Integer result) {
		if (listener != null) {
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

	/**
	 * extract string from s<br>
	 * the internal string is extracted from first match start to first match
	 * end following start
	 */
	private static String extractBetween(String s, String start, String end) {
		return extractBetween(s, 0, start, end);
	}

	/**
	 * Returns null when either marker is missing, and the end marker is searched only after the
	 * start marker. The result excludes both markers: "<dt>x</dt>" with "<dt>", "</dt>" gives "x".
	 */
	private static String extractBetween(String s, int startPos, String start,
			String end) {
		String result = null;
		int pos = s.indexOf(start, startPos);
		if (pos >= 0) {
			pos += start.length();
			int stopPos = s.indexOf(end, pos);
			if (stopPos >= 0) {
				result = s.substring(pos, stopPos);
			}
		}
		return result;
	}

	private static boolean parseName(String string, SongInfo info) {

		info.songName = extractBetween(string, "<dt>", "</dt>");
		if (info.songName == null) {
			return false;
		}
		// The text is URL-decoded as GBK, so + becomes a space and %XX bytes are decoded.
		// Backslash-prefixed <...> runs are then removed, and Html.fromHtml drops the remaining
		// tags and decodes entities. If GBK is unsupported, the raw text is kept.
		try {

			info.songName = URLDecoder.decode(info.songName, "GBK");
			info.songName = (info.songName).replaceAll("\\\\<.*?>", "");
			info.songName = Html.fromHtml(info.songName).toString();

		} catch (UnsupportedEncodingException e) {

		}
		return true;
	}

	private static boolean parseArtist(String string, SongInfo info) {

		// The artist is the first title attribute in the cell; this returns false only when there
		// is none.
		info.artist = extractBetween(string, " title=\"", "\"");
		if (info.artist == null) {
			return false;
		}
		try {

			info.artist = URLDecoder.decode(info.artist, "GBK");
			info.artist = (info.artist).trim();
			info.artist = (info.artist).replaceAll("\\\\<.*?>", "");
			info.artist = Html.fromHtml(info.artist).toString();

		} catch (UnsupportedEncodingException e) {

		}
		return true;
	}

	private static boolean parseLink(String string, SongInfo info) {

		// The album is the first title attribute and url the first href. Either one missing
		// returns false, and url is kept undecoded.
		info.album = extractBetween(string, " title=\"", "\"");
		if (info.album == null) {
			return false;
		}

		info.url = extractBetween(string, "href=\"", "\"");
		if (info.url == null) {
			return false;
		}
		try {

			info.album = URLDecoder.decode(info.album, "GBK");
			info.album = (info.album).trim();
			info.album = (info.album).replaceAll("\\\\<.*?>", "");
			info.album = Html.fromHtml(info.album).toString();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}
}
