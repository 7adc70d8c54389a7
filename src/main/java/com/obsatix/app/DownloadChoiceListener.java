/*
 * Handles the choice made in a dialog about a search result: which 0 streams the item's url with
 * the activity's current song details, which 1 resolves the track in a background
 * TrackResolveTask, and any other index does nothing.
 */
package com.obsatix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.search.tasks.SongInfo;
import com.obsatix.search.tasks.TrackResolveTask;

class DownloadChoiceListener implements DialogInterface.OnClickListener
{
    final SearchresultActivity activity;

    final SongInfo item;

    DownloadChoiceListener(SearchresultActivity activity, SongInfo item)
    {
	this.activity = activity;
	this.item = item;
    }

    public void onClick(DialogInterface dialog, int which)
    {
	switch (which)
	{
	    // Clears notifications 101 and 1100 before streaming, then sets the shared controller's
	    // play state to 1 if a controller exists.
	    case 0:
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(101);
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1100);

		NetStreamStarterActivity.startStream(activity, item.url, activity.songName,
			activity.artistName, activity.albumName, activity.songUrl, activity.sourceName);
		if (PlaybackController.instance != null)
		{
		    PlaybackController.instance.setPlayState(1);
		}

		break;
	    case 1:
		activity.isDownloading = true;

		// Only one resolve task is kept: the previous one is cancelled with interruption before
		// the replacement is stored and run.
		if (activity.resolveTask != null)
		    activity.resolveTask.cancel(true);

		activity.resolveTask = new TrackResolveTask(activity);
		activity.resolveTask.execute(new String[] { item.url,
			activity.songName, activity.artistName, activity.albumName, activity.sourceName });
		break;
	}
    }
}
