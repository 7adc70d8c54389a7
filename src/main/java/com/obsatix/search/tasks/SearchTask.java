/*
 * Queries the TTDT endpoint through SearchLoader in the background and streams each SongInfo, then
 * the SearchInfo page record, to a SearchListener. A result of seven songs or fewer is not
 * published. Instead it goes into the static lastResults and hasMore is cleared, so callers must
 * read that shared static state. onPreExecute only logs, and onSearchStart is never called.
 */
package com.obsatix.search.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.obsatix.app.util.Logger;

import java.util.Iterator;
import java.util.List;

/**
 * Search Asynchronous Task Class. Which should be used when searching songs is
 * needed. The process is running in the background and returns if needed.
 * 
 */
public class SearchTask extends AsyncTask {

	/**
	 * Shared by all instances; reset to true at the start of each valid search.
	 */
	public static boolean hasMore = true;

	private SearchListener listener = null;// 回调函数

	/**
	 * Set only on a short result and otherwise left from an earlier search.
	 */
	public static List lastResults = null;

	protected Object doInBackground(Object[] params) {

		return search((String[]) params);
	}

	protected void onPostExecute(Object result) {

		int retval = (Integer) result;
		finish(retval);
	}

	// constructor
	public SearchTask(SearchListener listener) {
		this.listener = listener; // 定义构造函数
	}

	// 搜索
	protected Integer search(String... args) {
		// args[0]：搜索类型，1普通，2分页。args[1]：关键字
		String type = args[0];
		String url = "";

		if (type.equals("1")) {
			url = SearchUrls.buildTtdtUrl(args[1]);
			Log.e("TTT", "SSUrl is " + url);
		} else if (type.equals("2")) {
			url = args[1];

		} else {
			// An unknown type returns before hasMore is reset.
			return 0;
		}

		SearchLoader loader = new SearchLoader();
		// 设置默认短结束状态
		hasMore = true;
		List listResults = loader.searchSongs(url);
		// For example, 7 songs are stored and return -1 with nothing published, while 8 are all
		// published along with the page info.
		if (listResults.size() <= 7) {
			lastResults = listResults;
			hasMore = false;
			return -1;
		}
		Iterator iter = listResults.iterator();
		while (iter.hasNext()) {
			this.publishProgress((SongInfo) iter.next()); // 通知前台开始显示歌曲到列表
		}

		this.publishProgress(loader.getInfo()); // 得到页面信息
		return 1;
	}


	@Override
	protected void onPreExecute() {
		if (listener != null) { // 容错控制
			Logger.logInfo("", "iii");
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null) {
			if (SongInfo.class.isInstance(values[0])) {
				listener.onTrack((SongInfo) values[0]); // 前台

			} else if (SearchInfo.class.isInstance(values[0])) {
				listener.onPage((SearchInfo) values[0]);
			}
		}
	}

	protected void finish(Integer result) {
		// The listener hears onSearchFinished for any result code, including -1 and 0.
		if (listener != null) { // 容错控制
			listener.onSearchFinished();
		}
	}

	@Override
	protected void onCancelled() {

		listener = null;// 释放资源

	}

}
