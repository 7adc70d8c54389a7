/*
 * Loads the next page of search results when clicked, if the result adapter exists and has a next
 * page url; otherwise it only logs which check failed.
 */
package com.obsatix.app;

import android.util.Log;
import android.view.View;

import com.obsatix.search.tasks.FallbackSearchTask;

class StartSearchClickListener implements View.OnClickListener
{
	final SearchresultActivity activity;

	StartSearchClickListener(SearchresultActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(View sender)
	{
		Log.i("info", "============================================================");
		if (activity.resultAdapter != null)
		{
			if (activity.resultAdapter.searchInfo.oneSourceNextPageUrl != null)
			{
				activity.resultAdapter.notifyDataSetChanged();
				activity.loadingView.show();
				activity.searchTask = new FallbackSearchTask(activity, activity.chosenSource, activity);
				// Replaces the stored search task with a FallbackSearchTask for the chosen source,
				// run with "2" and the next page url as its arguments.
				activity.searchTask.execute(new String[] { "2", activity.resultAdapter.searchInfo.oneSourceNextPageUrl, });
			}
			else
			{
				Log.i("info", "============================================================2");
			}
		}
		else
		{
			Log.i("info", "============================================================1");
		}
	}
}
