/*
 * Searches for songs on a background thread by downloading a GB2312 results page and scraping its
 * HTML table with plain string searches. Each song found goes through publishProgress, so
 * onProgressUpdate hands it to onSongFound on the UI thread while scanning continues, and
 * onPostExecute then calls onSearchFinished. Any exception in the first layout parser, including a
 * missing marker, switches to a second parser in the catch block whose cell widths depend on
 * oricon. The result is 1 only when the first parser finishes without throwing.
 */
package com.obsatix.app.util;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.obsatix.mmdhoopoe.common.StringCodec;

public class SearchTask extends AsyncTask<String, Object, Integer> {

	private SearchCallback callback = null;
	/**
	 * Set after the download when the URL matches one fixed chart page; only the fallback parser
	 * reads it.
	 */
	private boolean oricon = false;

	@Override
	protected Integer doInBackground(String... params) {
		return searchInBackground(params);
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (callback != null) {
			callback.onSongFound((SongInfo) values[0]);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		onSearchResult(result);
	}

	public SearchTask(SearchCallback callback) {
		this.callback = callback;
	}

	protected Integer searchInBackground(String... params) {
		String url = null;
		// params[0] selects the mode: "1" builds a search URL from the keyword in params[1], "2"
		// takes params[1] as a ready URL, and anything else returns 0 without a request.
		String flag = params[0];
		if (flag.equals("1")) {// 搜索歌曲
			url = SearchUrlBuilder.buildSearchUrl(params[1]);
		} else if (flag.equals("2")) {
			url = params[1];
		} else {
			return 0;
		}
		String content = HttpUtils.downloadGb2312Text(url);
		if (url.equals(StringCodec.decode("aHR0cDovL211c2ljLnNvZ291LmNvbQ==")
				+ "/song/oriconp_1.html?w=02013000&dr=1"))
			oricon = true;
		if (content == null) {
			return 0;
		}
		Logger.logError("Music", "search...4 ");
		try {
			final String headerFlag = "<table style=\"border-bottom: medium none;\"";
			int index = content.indexOf(headerFlag);
			// When the marker is absent, indexOf gives -1 and substring throws, sending control to
			// the fallback parser; the empty string from a failed download takes this path and
			// ends with 0.
			String table = content.substring(index);
			String endTBodyTag = "<tbody>";
			final String startTag = "<tr ";
            final String endTag = "</tr>";
			String header = extractBetween(table, "<table style", endTBodyTag);
			if (header == null) {
				return 0;
			}
			index = header.length();
			String currItem = extractBetween(table, index, "<tr >", endTag);
			// Each table row holds two songs side by side, seven cells each; the first song is
			// published after its seventh cell and the second after the fourteenth.
			while (currItem != null) {
				SongInfo song = new SongInfo();
				SongInfo songVariant = new SongInfo();
				// a row whose cells are incomplete is skipped from that cell on
				row: {
					final String rankItem = extractBetween(currItem, "<td",
							"</td>");
					if (rankItem == null) {
						break row;
					}
					// each step skips the cell content plus its opening and closing tags
					int rowIndex = rankItem.length() + 8;
					final String songNameItem1 = extractBetween(
							currItem,
							rowIndex,
							"<td class=\"songname\" width=\"45%\" height=\"30\">",
							"</td>");
					if (songNameItem1 == null) {
						break row;
					}
					// The skip is the 45-character songname marker plus the 5-character "</td>",
					// 45 + 5 = 50; rowIndex must not pass the next cell, since each search scans
					// forward from it.
					rowIndex += songNameItem1.length() + 50;
					// A name cell without the link marker makes parseSongName throw, which
					// abandons this layout for the fallback parser.
					parseSongName(songNameItem1, song);
					final String singerItem1 = extractBetween(currItem, rowIndex,
							"<td class=\"singger\"", "</td>");
					if (singerItem1 == null) {
						break row;
					}
					rowIndex += singerItem1.length() + 24;
					parseSinger(singerItem1, song);
					final String imgItem = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (imgItem == null) {
						break row;
					}
					rowIndex += imgItem.length() + 8;
					final String playItem = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (playItem == null) {
						break row;
					}
					rowIndex += playItem.length() + 8;
					final String bufItem = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (bufItem == null) {
						break row;
					}
					rowIndex += bufItem.length() + 8;
					final String downloadItem = extractBetween(currItem, rowIndex,
							"<td", "</td>");
					if (downloadItem == null) {
						break row;
					}
					rowIndex += downloadItem.length() + 8;
					// Publishing before the second half is checked means a row cut short after
					// seven cells still yields one song.
					publishProgress(song);
					final String rankItem1 = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (rankItem1 == null) {
						break row;
					}
					rowIndex += rankItem1.length() + 8;
					final String songNameItem2 = extractBetween(currItem, rowIndex,
							"<td class=\"songname\" width=\"45%\">", "</td>");
					if (songNameItem2 == null) {
						break row;
					}
					rowIndex += songNameItem2.length() + 33;
					parseSongName(songNameItem2, songVariant);

					final String singerItem2 = extractBetween(currItem, rowIndex,
							"<td class=\"singger\"", "</td>");
					if (singerItem2 == null) {
						break row;
					}
					rowIndex += singerItem2.length() + 24;
					parseSinger(singerItem2, songVariant);
					final String imgItem1 = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (imgItem1 == null) {
						break row;
					}
					rowIndex += imgItem1.length() + 8;
					final String playItem1 = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (playItem1 == null) {
						break row;
					}
					rowIndex += playItem1.length() + 8;
					final String bufItem1 = extractBetween(currItem, rowIndex, "<td",
							"</td>");
					if (bufItem1 == null) {
						break row;
					}
					rowIndex += bufItem1.length() + 8;
					final String downloadItem1 = extractBetween(currItem, rowIndex,
							"<td", "</td>");
					if (downloadItem1 == null) {
						break row;
					}
					rowIndex += downloadItem1.length() + 8;
					Logger.logInfo("", "" + rowIndex);
					publishProgress(songVariant);
				}

                // Advances to the end of the current row's body, so the next search starts at its
                // closing tag.
                index = table.indexOf(currItem, index) + currItem.length();
                // Later rows are matched with "<tr " rather than "<tr >", so rows carrying
                // attributes are found too.
                currItem = extractBetween(table, index, startTag, endTag);
			}
		} catch (Exception e) {
			// Second layout: a cmtable table whose rows start with "<tr  onmouseover" and hold one
			// song each.
			if (content.contains("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\"")) {
				int index = content
						.indexOf("<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" class=\"cmtable\"");
				content = content.substring(index);
				index = 0;
				String currItem = extractBetween(content, index,
						"<tr  onmouseover", "</tr>");
				if (currItem == null) {
					return 0;
				}

				while (currItem != null) {
					SongInfo song = new SongInfo();

					row: {
						String temp;

						// Each cell is looked up from the row start by its width attribute, so
						// cell order does not matter; oricon selects widths 15, 183 and 129
						// instead of 30, 153 and 89.
						if (!oricon) {
							temp = extractBetween(currItem, 0, "<td width=\"30\"",
									"</td>");
						} else {
							temp = extractBetween(currItem, 0, "<td width=\"15\"",
									"</td>");
						}
						if (temp == null) {
							break row;
						}
						if (!oricon) {
							temp = extractBetween(currItem, 0,
									"<td width=\"153\" class=\"title\"", "</td>");
						} else {
							temp = extractBetween(currItem, 0,
									"<td width=\"183\" class=\"title\"", "</td>");
						}
						// a title cell without link text ends the row: parseSongName would throw outside any catch
						if (temp == null || extractBetween(temp, "javascript:void(0);\">", "</a>") == null) {
							break row;
						}
						parseSongName(temp, song);
						if (!oricon) {
							temp = extractBetween(currItem, 0, "<td width=\"89\"",
									"</td>");
						} else {
							temp = extractBetween(currItem, 0, "<td width=\"129\"",
									"</td>");
						}
						if (temp == null) {
							break row;
						}
						parseSinger(temp, song);
						publishProgress(song);
					}

					index = content.indexOf(currItem, index) + currItem.length();
					String endTrTag = "</tr>";
					currItem = extractBetween(content, index,
							"<tr  onmouseover", endTrTag);
				}
				// Returns 0 even when songs were published, so onSearchFinished sees 1 only after
				// the first layout parsed without error.
				return 0;
			} else {
				return 0;
			}
		}

		return 1;
	}

	@Override
	protected void onCancelled() {
		// With the callback cleared, any later onProgressUpdate or onSearchResult call does
		// nothing.
		callback = null;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			Logger.logInfo("", "iii");
		}
	}

	protected void onSearchResult(Integer result) {
		if (callback != null) {
			Logger.logInfo("", "iii");
			callback.onSearchFinished(result);
		}
	}

	private static String extractBetween(String source, String left,
			String right) {
		return extractBetween(source, 0, left, right);
	}

	/**
	 * Same search as CheckTask.extractBetweenFrom: the text between the first left marker at or
	 * after fromIndex and the next right marker, or null.
	 */
	private static String extractBetween(String source, int fromIndex,
			String left, String right) {
		int indexB = source.indexOf(left, fromIndex);
		if (indexB >= 0) {
			int indexA = indexB + left.length();
			int indexC = source.indexOf(right, indexA);
			if (indexC >= 0) {
				return source.substring(indexA, indexC);
			}
		}
		return null;
	}

	/**
	 * Takes the link text of the name cell, trims it and URL-decodes it as GBK, so "+" becomes a
	 * space; a malformed % escape throws IllegalArgumentException and the catch then cleans the
	 * undecoded text instead.
	 */
	private static void parseSongName(String songNameItem, SongInfo song) {
		song.songName = extractBetween(songNameItem, "javascript:void(0);\">",
				"</a>");
		song.songName = song.songName.trim();
		try {
			song.songName = URLDecoder.decode(song.songName, "GBK");
			// The regex needs a literal backslash before the tag: "a\<b>c" becomes "ac", while
			// tags without a backslash stay.
			song.songName = song.songName.replaceAll("\\\\<.*?>", "");
			song.songName = HtmlEscaper.escape(song.songName);
		} catch (Exception e) {
			song.songName = song.songName.replaceAll("\\\\<.*?>", "");
			song.songName = HtmlEscaper.escape(song.songName);
			e.printStackTrace();
		}
	}

	/**
	 * Reads the singer from the title attribute; when it is absent artist stays null and the song
	 * is still published. Only UnsupportedEncodingException is caught, so a malformed % escape
	 * propagates.
	 */
	private static void parseSinger(String singerItem, SongInfo song) {
		song.artist = extractBetween(singerItem, "title=\"", "\"");
		if (song.artist != null) {
			try {
				song.artist = URLDecoder.decode(song.artist, "GBK");
				song.artist = song.artist.trim();
				song.artist = song.artist.replaceAll("\\\\<.*?>", "");
				song.artist = HtmlEscaper.escape(song.artist);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
