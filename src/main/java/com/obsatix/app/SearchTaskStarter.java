/*
 * Loads the next page of search results when the footer's next button is clicked. It does nothing
 * when there is no adapter or all four next-page links are null. Otherwise it refreshes the list,
 * hides the footer, disables next and shows the progress dialog. It then starts two tasks in mode
 * "2": GetTuneTask or SearchTask chosen by SearchTask.hasMore, and OtherSourceTask or JdTask
 * chosen by JdTask.hasMore, each given its own stored link. Last, it replaces pageState with an
 * empty SearchInfo.
 */
package com.obsatix.app;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;

import com.obsatix.search.tasks.CacheFlags;
import com.obsatix.search.tasks.GetTuneTask;
import com.obsatix.search.tasks.JdTask;
import com.obsatix.search.tasks.OtherSourceTask;
import com.obsatix.search.tasks.SearchInfo;
import com.obsatix.search.tasks.SearchTask;

class SearchTaskStarter implements View.OnClickListener {

	SearchTaskStarter(SearchClickListener scListener)
	{
		parentListener = scListener;
	}
	final SearchClickListener parentListener; 
	/**
	 * The lint check is suppressed for executeOnExecutor, which each branch reaches only after the
	 * version check.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Resets the finished-search count before any task starts.
		CacheFlags.finishedSearchCount = 0;
		// Any one non-null link lets the click go ahead, though the tasks started may still be
		// given a null link.
		if(parentListener.searchPage.resultAdapter == null || (parentListener.searchPage.resultAdapter.pageState.nextPageUrl == null && parentListener.searchPage.resultAdapter.pageState.jdNextPageUrl == null
				&& parentListener.searchPage.resultAdapter.pageState.ttdtNextPageUrl == null && parentListener.searchPage.resultAdapter.pageState.otherSourceNext == null))
			return;

		parentListener.searchPage.resultAdapter.notifyDataSetChanged();
		parentListener.searchPage.footer.hide();
		parentListener.searchPage.footer.setNextEnabled(false);
		parentListener.searchPage.progressDialog.show();
		
		// Without more SearchTask results GetTune loads nextPageUrl; otherwise SearchTask loads
		// ttdtNextPageUrl.
		if(!SearchTask.hasMore)
		{
			// executeOnExecutor exists from API 11, and the thread pool lets the two tasks run
			// side by side, because plain execute runs tasks one at a time on those versions.
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				parentListener.searchPage.getTuneTask = new GetTuneTask(parentListener.searchPage);
				// Mode "2" loads the next-page link GetTune's last page brought.
				parentListener.searchPage.getTuneTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "2", 
						parentListener.searchPage.resultAdapter.pageState.nextPageUrl });
			}
			else
			{
				parentListener.searchPage.getTuneTask = new GetTuneTask(parentListener.searchPage);
				parentListener.searchPage.getTuneTask.execute(new String[] { "2", parentListener.searchPage.resultAdapter.pageState
						.nextPageUrl });
			}
			
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				parentListener.searchPage.ttdtTask = new SearchTask(parentListener.searchPage);
				parentListener.searchPage.ttdtTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "2",
						parentListener.searchPage.resultAdapter.pageState.ttdtNextPageUrl });
			}
			else
			{
				parentListener.searchPage.ttdtTask = new SearchTask(parentListener.searchPage);
				parentListener.searchPage.ttdtTask.execute(new String[] { "2",
						parentListener.searchPage.resultAdapter.pageState.ttdtNextPageUrl });
			}
		}
		// Without more JdTask results the other source loads otherSourceNext; otherwise JdTask
		// loads jdNextPageUrl.
		if(!JdTask.hasMore)
		{
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				parentListener.searchPage.pleerTask = new OtherSourceTask(parentListener.searchPage);
				parentListener.searchPage.pleerTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "2",
								parentListener.searchPage.resultAdapter.pageState.otherSourceNext });
			}
			else
			{
				parentListener.searchPage.pleerTask = new OtherSourceTask(parentListener.searchPage);
				parentListener.searchPage.pleerTask.execute(new String[] { "2",
						parentListener.searchPage.resultAdapter.pageState.otherSourceNext });
			}
		}
		else
		{
			if(android.os.Build.VERSION.SDK_INT >= 11)
			{
				parentListener.searchPage.jdTask = new JdTask(parentListener.searchPage);
				parentListener.searchPage.jdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { "2",
						parentListener.searchPage.resultAdapter.pageState.jdNextPageUrl });
			}
			else
			{
				parentListener.searchPage.jdTask = new JdTask(parentListener.searchPage);
				parentListener.searchPage.jdTask.execute(new String[] { "2",
						parentListener.searchPage.resultAdapter.pageState.jdNextPageUrl });
			}
		}
		// Each link is used once: the pages now loading bring the next ones (none on a last page).
		parentListener.searchPage.resultAdapter.pageState = new SearchInfo();
	
	}
}
