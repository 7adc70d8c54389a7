/*
 * Runs a song search on a background thread and streams each found SongInfo, then one SearchInfo
 * page record, to a SearchListener through progress updates. The shared static CacheFlags.altMode
 * chooses the flow. Mode 0 tries the sources in pendingSources from the head, drops each one that
 * yields nothing, and stops at the first that yields songs. Mode 1 queries only the source named
 * in the constructor. When the task completes, onPostExecute hands the result code to finish,
 * which bumps the shared CacheFlags.finishedSearchCount and tells the listener the search is over.
 */
package com.obsatix.search.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.obsatix.app.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FallbackSearchTask extends AsyncTask {

	/**
	 * Set to null by onCancelled, so every callback checks it before use.
	 */
	private SearchListener listener = null;// 回调函数
	private final Context context;
	private final String sourceName;

	/**
	 * Entries are "prefix#SourceName" (the prefix is the order tried); only the part after '#' is
	 * matched. The constructor fills in the sources the altMode 0 loop handles.
	 */
	private final List pendingSources = new ArrayList();

	@Override
	protected Object doInBackground(Object[] params) {

		// The execute arguments must arrive as a String array: the search type, then a keyword or
		// a ready page URL.
		return search((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {

		// search always returns an Integer (1, 0 or -1), so this unboxing cannot see null.
		int retval = (Integer) result;
		finish(retval);
	}

	// constructor
	public FallbackSearchTask(SearchListener listener, String sourceName,
                              Context context) {
		this.context = context;
		this.listener = listener; // 定义构造函数
		this.sourceName = sourceName;
		// The loop always reads index 0 and removes it only on an empty result, so the list order
		// here is the order in which sources are tried.
		pendingSources.add("1#GetTune");
		pendingSources.add("2#JD");
		pendingSources.add("3#GOR");
		pendingSources.add("4#Pleer");
	}

	// 搜索

	protected Integer search(String... args) {

		// args[0]：搜索类型，1普通，2分页。args[1]：关键字
		String type = args[0];
		String url = "";

		try {
			// Read once, so both mode checks below see the same value even if another thread
			// changes the flag mid-search.
			int mode = CacheFlags.altMode;

			// 备用库模式为0
			if (mode == 0) {

				// Before each query, the "score" preferences get that source's count key set to 1,
				// and apply() writes it asynchronously.
				SharedPreferences preferences = context.getSharedPreferences(
						"score", Context.MODE_PRIVATE);
				SharedPreferences.Editor ed = preferences.edit();

				while (pendingSources.size() > 0) {

					// Takes the part after '#', e.g. "2#JD" gives "JD".
					String curSource = ((String) pendingSources.get(0))
							.split("#")[1];

					// 更新数据关联标志项目名称
					if ("GetTune".equals(curSource)) {
						ed.putInt("xiami_search_count", 1);
						ed.apply();

						// Type "1" builds a first-page URL from the keyword and "2" uses args[1]
						// as the URL as is. Any other type returns 0 at once, without trying later
						// sources.
						if (type.equals("1")) {
							url = SearchUrls.buildGetTuneUrl(args[1]);
						} else if (type.equals("2")) {
							url = args[1];

						} else {
							return 0;
						}
						GetTuneLoader alt = new GetTuneLoader();
						List ls = alt.parseList(url);
						// On an empty result, the loop moves on to the next source. For example,
						// GetTune empty and JD with 25 songs publishes those 25 plus JD's page
						// info, and GOR and Pleer are never queried.
						if (ls.size() == 0) {

							pendingSources.remove(0);

						} else {
							Iterator iter = ls.iterator();
							while (iter.hasNext()) {
								publishProgress((SongInfo) iter.next()); // 通知歌曲
							}

							// Published after all the songs, so the listener gets the page record
							// last.
							this.publishProgress(alt.getInfo()); // 得到页面信息
							break;
						}

					} else if ("JD".equals(curSource)) {

						// 更新数据关联标志项目名称
						ed.putInt("mp3bear_search_count", 1);
						ed.apply();

						if (type.equals("1")) {
							url = SearchUrls.buildJdUrl(args[1]);
						} else if (type.equals("2")) {
							url = args[1];

						} else {
							return 0;
						}

						JdLoader alt = new JdLoader();

						List ls = alt.parseList(url);
						if (ls.size() == 0) {
							pendingSources.remove(0);
						} else {
							Iterator iter = ls.iterator();
							while (iter.hasNext()) {
								publishProgress((SongInfo) iter.next()); // 通知歌曲
							}
							this.publishProgress(alt.getInfo()); // 得到页面信息
							break;
						}

					} else if ("GOR".equals(curSource)) {

						// 更新数据关联标志项目名称
						ed.putInt("geo_search_count", 1);
						ed.apply();

						if (type.equals("1")) {
							url = SearchUrls.buildGoerUrl(args[1]);
						} else if (type.equals("2")) {
							url = args[1];

						} else {
							return 0;
						}
						SongPageLoader alt = new SongPageLoader(context);
						List ls = alt.loadSongs(url);
						if (ls.size() == 0) {
							pendingSources.remove(0);

						} else {
							Iterator iter = ls.iterator();
							while (iter.hasNext()) {
								publishProgress((SongInfo) iter.next()); // 通知歌曲
							}

							this.publishProgress(alt.getInfo()); // 得到页面信息
							break;
						}

					} else if ("Pleer".equals(curSource)) {

						// This branch writes no preferences key, unlike the other three sources.
						if (type.equals("1")) {
							url = SearchUrls.buildPleerUrl(args[1]);
						} else if (type.equals("2")) {
							url = args[1];
						} else {
							return 0;
						}

						PleerSearcher pso = new PleerSearcher();
						List ls = pso.search(url);

						if (ls.size() == 0) {
							pendingSources.remove(0);
						} else {
							Iterator iter = ls.iterator();
							while (iter.hasNext()) {
								publishProgress((SongInfo) iter.next()); // 通知歌曲
							}

							// Read straight from the field that PleerSearcher.search refills on
							// each call.
							this.publishProgress(pso.pager); // 得到页面信息
							break;
						}
					}

				}
			}

			// In mode 1 only sourceName matters; "TTDT" is reachable only here.
			if (mode == 1) {

				// 精准搜索
				if ("TTDT".equals(sourceName)) {

					if (type.equals("1")) {
						url = SearchUrls.buildTtdtUrl(args[1]);
					} else if (type.equals("2")) {
						url = args[1];

					} else {
						return 0;
					}

					SearchLoader loader = new SearchLoader();
					List listResults = loader.searchSongs(url);

					// An empty result returns -1, and no page info is published.
					if (listResults.size() == 0) {
						return -1;
					}
					Iterator iter = listResults.iterator();
					while (iter.hasNext()) {
						publishProgress((SongInfo) iter.next()); // 通知前台开始显示歌曲到列表
					}
					this.publishProgress(loader.getInfo()); // 得到页面信息

				} else if ("JD".equals(sourceName)) {
					if (type.equals("1")) {
						url = SearchUrls.buildJdUrl(args[1]);
					} else if (type.equals("2")) {
						url = args[1];
					} else {
						return 0;
					}

					JdLoader alt = new JdLoader();

					// This branch has no empty check, so zero songs still publishes JD's page info
					// and returns 1.
					List ls = alt.parseList(url);
					Iterator iter = ls.iterator();
					while (iter.hasNext()) {
						publishProgress((SongInfo) iter.next()); // 通知歌曲
					}

					this.publishProgress(alt.getInfo()); // 得到页面信息

				} else if ("GOR".equals(sourceName)) {

					if (type.equals("1")) {
						url = SearchUrls.buildGoerUrl(args[1]);
					} else if (type.equals("2")) {
						url = args[1];
					} else {
						return 0;
					}
					SongPageLoader alt = new SongPageLoader(context);
					List ls = alt.loadSongs(url);

					if (ls.size() == 0) {
						return -1;
					} else {
						Iterator iter = ls.iterator();
						while (iter.hasNext()) {
							publishProgress((SongInfo) iter.next()); // 通知歌曲
						}
						Logger.logInfo("info", "reqURL---> " + url);

						this.publishProgress(alt.getInfo()); // 得到页面信息

					}

				} else if ("Pleer".equals(sourceName)) {

					if (type.equals("1")) {
						url = SearchUrls.buildPleerUrl(args[1]);
					} else if (type.equals("2")) {
						url = args[1];
					} else {
						return 0;
					}

					PleerSearcher pso = new PleerSearcher();
					List ls = pso.search(url);

					if (ls.size() == 0) {
						return -1;
					} else {
						Iterator iter = ls.iterator();
						while (iter.hasNext()) {
							publishProgress((SongInfo) iter.next()); // 通知歌曲
						}
						this.publishProgress(pso.pager); // 得到页面信息
					}

				}

			}
		} catch (Exception e) {
		}
		// Also reached after an exception is swallowed, after all four mode 0 sources come back
		// empty, or when the mode is neither 0 nor 1.
		return 1;
	}

	@Override
	protected void onPreExecute() {

		if (listener != null) { // 容错控制
			listener.onSearchStart(); // 调用前台的抽象方法
		}

	}

	@Override
	protected void onProgressUpdate(Object... values) {

		if (listener != null) {
			// Values are either a SongInfo or a SearchInfo; anything else is ignored.
			if (SongInfo.class.isInstance(values[0])) {
				listener.onTrack((SongInfo) values[0]); // 前台

			} else if (SearchInfo.class.isInstance(values[0])) {
				listener.onPage((SearchInfo) values[0]);
			}

		}
	}

	protected void finish(Integer result) {

		// Incremented for every result code, even when no listener is set; the result itself is
		// not used.
		CacheFlags.finishedSearchCount++;

		if (listener != null) { // 容错控制
			listener.onSearchFinished();
		}
	}

	@Override
	protected void onCancelled() {

		// After cancellation, AsyncTask calls this instead of onPostExecute, so finish never runs
		// and the shared counter is not bumped.
		listener = null;// 释放资源

	}

}
