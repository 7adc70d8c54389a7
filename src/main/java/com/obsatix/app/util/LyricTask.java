/*
 * Fetches a lyric page on a background thread and hands the extracted text to a LyricCallback. The
 * URL in params[0] is read only on an HTTP 200 response and parsed with Jsoup as UTF-8; the first
 * paragraph of the first lrc-content block becomes newline-separated text. onPreExecute reports
 * the start and onPostExecute delivers the text, or null when any step fails.
 */
package com.obsatix.app.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LyricTask extends AsyncTask<String, Integer, String> {

	private LyricCallback callback = null;

	@Override
	protected String doInBackground(String... params) {
		return loadLyric(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

	public LyricTask(LyricCallback callback) {
		this.callback = callback;
	}

	protected String loadLyric(String... params) {
		String result = null;
		// params[0] must be present; an empty argument array throws here, before the try.
		String lrcUrl = params[0];
		Logger.logError("lrcurl----------->", lrcUrl);
		try {
			result = fetchLyric(lrcUrl);
		} catch (Exception e) {
			Logger.logErrorWithException("BBB", "", e);
		}
		return result;
	}

	@Override
	protected void onCancelled() {
		Logger.logInfo("", "iii");
		super.onCancelled();
	}

	protected void deliverResult(String result) {
		if (callback != null) {
			callback.onLyricLoaded(result);
		}
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onLyricStart();
		}
	}

	protected void updateProgress(Integer... values) {

	}

	private static String fetchLyric(String url) {
		URL request;
		HttpURLConnection connection;
		BufferedInputStream is = null;
		String result = null;
		try {
			request = new URL(url);
			connection = (HttpURLConnection) request.openConnection();
			connection.setRequestProperty("User-Agent",
					"Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);

			// Any other status leaves is null, so parsing is skipped and null is returned.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				is = new BufferedInputStream(in, 4096);
			}
			if (is != null) {
				Document doc = Jsoup.parse(is, "UTF-8", "\u7f51\u5740");

				// The attribute selector matches only elements whose whole class value is
				// lrc-content, not ones listing it among other classes.
				Elements lyricBlocks = doc.select("div[class=lrc-content]");

				if (lyricBlocks == null || lyricBlocks.size() == 0)
					return result;
				Element lyricBlock = lyricBlocks.get(0);

				// Throws when the block has no p element; the catch then returns null because
				// result has not been assigned yet.
				result = lyricBlock.select("p").get(0).text();
				String html = lyricBlock.select("p").get(0).html();
				Logger.logError("temp------------>", html);
				Logger.logError("lrcContent------->", result);

				// Line breaks come from the paragraph's inner HTML: "<br />" becomes a newline,
				// "<br>" is removed, then em tags are stripped while their text stays.
				result = html.replace("<br />", "\n").replace("<br>", "");
				result = result.replace("<em>", "");
				result = result.replace("</em>", "");
				is.close();
				return result;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
}
