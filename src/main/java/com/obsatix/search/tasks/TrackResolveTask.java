/*
 * Resolves a track's play URL in the background and hands it back to a ResolveListener, with
 * title, artist and size, in one progress update. The source argument picks the rewrite: JD URLs
 * have every "https" replaced with "http", and GetTune and Pleer URLs go through each loader's
 * passThrough. Details are held in fields between resolve and the callback.
 */
package com.obsatix.search.tasks;

import android.os.AsyncTask;

import com.obsatix.app.util.Logger;

public class TrackResolveTask extends AsyncTask {

	private ResolveListener listener = null;// 回调函数

	private String title;
	private String artist;
	private String size;
	private String source;

	@Override
	protected Object doInBackground(Object[] params) {

		return resolve((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

		int retval = (Integer) result;
		finish(retval);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {

		// values is the four-element String array published by resolve.
		notifyListener((String[]) values);

	}

	// constructor
	public TrackResolveTask(ResolveListener listener) {
		this.listener = listener; // 定义构造函数
	}

	// 根据平台进行地址解析
	protected Integer resolve(String... args) {
		// Layout: url, title, artist, size, source. Passing more than a URL needs all five.
		String url = args[0];
		// With only a URL, source stays null and the URL is passed on as it is.
		if (args.length > 1) {
			this.title = args[1];
			this.artist = args[2];
			this.size = args[3];
			this.source = args[4];
		}
		if ("GetTune".equals(source)) {

			url = new GetTuneLoader().passThrough(url);
		}

		if ("JD".equals(source)) {
			// 将https替换为http
			url = new JdLoader().passThrough(url);
			if (url.contains("https")) {
				url = url.replace("https", "http");
			}
		}

		if ("Pleer".equals(source)) {
			url = new PleerSearcher().passThrough(url);
		}

		// Published exactly once; title, artist and size stay null when only a URL was given.
		this.publishProgress(new String[] { url, this.title, this.artist, this.size }); // 传参url给前台
		return 1;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) { // 容错控制
			Logger.logInfo("", "iii");
		}

	}

	protected void notifyListener(String... values) {
		if (listener != null) {
			listener.onTrackResolved(values[0], values[1], values[2],
					values[3]);
		}
	}

	protected void finish(Integer result) {
		// Only logs; the listener gets no completion callback.
		if (listener != null) { // 容错控制
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onCancelled() {
		listener = null;// 释放资源

	}

}
