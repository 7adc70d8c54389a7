/*
 * Handles the two-choice dialog for a search result: choice 0 streams the song and choice 1
 * downloads it. Streaming cancels two notifications, starts the stream activity with the item's
 * link and the owner's song details, and sets the play state when the service exists. Downloading
 * sets the owner's download flag and starts a TrackResolveTask with the link, the owner's song
 * details and the item's source. Any other choice does nothing.
 */
package com.obsatix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.search.tasks.SongInfo;
import com.obsatix.search.tasks.TrackResolveTask;

class StreamChoiceListener implements DialogInterface.OnClickListener {

	final SearchResultFragment owner;
	final SongInfo item;

	StreamChoiceListener(SearchResultFragment owner, SongInfo item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0:
			((NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(101);
			((NotificationManager) owner.context.getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(1100);
			// A "get-tune" link may hold extra space-separated text; only the first token, with
			// its quotes removed, is kept. This changes item.url itself.
			if (item.url.contains("get-tune")) {
				String[] arr = item.url.split(" ");
				item.url = arr[0].replace("\"", "");
			}
			// The title, artist, album, song URL and detail come from the owner fragment; only the
			// link comes from the item.
			NetStreamStarterActivity.startStream(
					owner.context,
					item.url,
					owner.title,
					owner.artist,
					owner.album,
					owner.songUrl, owner.detail);
			// Without a running playback service the play state is left unset.
			if (PlaybackController.service != null) {
				PlaybackController.service.setPlayState(1);
			}
			break;
		// The same get-tune cleanup as in case 0 runs before the link is resolved, so item.url is
		// changed here as well.
		case 1:
			owner.downloadEnabled = true;
	        if(item.url.contains("get-tune"))
	        {
	            String[] arr = item.url.split(" ");
	            item.url = arr[0].replace("\"", "");
	        }
			// The task gets five strings in order: link, title, artist, album and source.
			new TrackResolveTask(owner).execute(new String[] {
                    item.url,
                    owner.title,
                    owner.artist,
                    owner.album, item.source
			});
			break;
		default:
		}
	}
}
