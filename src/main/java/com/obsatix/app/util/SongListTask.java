/*
 * Downloads a page as GB2312 text, takes a cover image URL from it and publishes the downloaded
 * bitmap. It then walks the song list rows and publishes each song id it finds. onProgressUpdate
 * forwards only bitmaps, so the ids never reach the listener. The result is 0, and later steps are
 * skipped, when the page, the cover or the song list is missing.
 */
package com.obsatix.app.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

public class SongListTask extends AsyncTask<String, Object, Integer> {

	public boolean isLoaded = false;

	private SongListListener listener = null;

	public SongListTask(SongListListener listener) {
		this.listener = listener;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return loadSongs(params);
	}

	@Override
	protected void onPreExecute() {

		if (listener != null) {
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		// The getClass equality matches Bitmap exactly, so the String ids published by loadSongs
		// fall through here.
		if (listener != null && progress[0].getClass() == Bitmap.class) {
			listener.onCoverLoaded((Bitmap) progress[0]);
		}

	}

	protected Integer loadSongs(String... params) {

		Integer info = 1;
		String str = HttpUtils.downloadGb2312Text(params[0], this);

		if (str == null) {
			info = 0;
			return info;
		}

		Bitmap cover = loadCoverBitmap(str);
		if (cover == null) {
			info = 0;
			return info;
		}
		publishProgress(cover);

		String songlist = CheckTask.extractBetween(str, "songlist", "</table>");

		if (songlist == null) {
			info = 0;
			return info;
		}

		String linestr = CheckTask.extractBetween(songlist, "<tr>", "</tr>");
		int next = 0;

		// The first row found only seeds the offset. Ids are parsed from the rows fetched inside
		// the loop, with next grown by each row's text length.
		while (linestr != null) {
			next = next + linestr.length();
			linestr = CheckTask.extractBetweenFrom(songlist, next, "<tr>", "</tr>");
			if (linestr != null) {
				String id = parseSongId(linestr);
				if (id != null) {
					publishProgress(id);
				}
			}
		}

		return info;
	}

	private Bitmap loadCoverBitmap(String str) {
		Bitmap bitmap = null;
		String s = CheckTask.extractBetween(str, "cmain", "cimg");
		if (s != null) {
			String imgURL = CheckTask.extractBetween(s, "src=\"", "\"");
			Logger.logError("imgURL", imgURL);
			if (imgURL != null) {
				bitmap = HttpUtils.downloadBitmap(imgURL, this);
			}
		}
		return bitmap;
	}

	private static String parseSongId(String str) {
		String mid = null;

		// substring(idx) drops everything before the first </td>, so the first cell's content is
		// never searched.
		int idx = str.indexOf("</td>");
		if (idx >= 0) {
			String line = CheckTask.extractBetween(str.substring(idx), "<td>",
					"</td>");
			if (line != null) {
				int offset = line.indexOf("hidden");
				mid = CheckTask.extractBetweenFrom(line, offset, "s=\"", "\"");
			}

		}
		return mid;
	}

	protected void handleResult(Integer result) {
		if (listener != null) {
			// Any result other than 1, including 0 from a missing page, cover or list, reports an
			// error.
			listener.onSongsLoaded(result.intValue() != 1);
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;
	}

}
