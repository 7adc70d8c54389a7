/*
 * Posts an ongoing progress notification for each download matching WHERE_RUNNING, using the task
 * id as the notification id. refreshNotifications runs two passes over that query, and each row is
 * taken by one pass at most. postDownloadNotifications takes rows whose remsubtask is 1 and uses
 * current_bytes. postSubtaskNotifications takes the rest and sums subtask progress unless
 * subtask_to_one is 1. Both passes clear and refill the shared notifications map, and
 * refreshNotifications is synchronized so two threads do not use it at once.
 */
package com.obsatix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.obsatix.app.downloading.DownloadSubtasks;
import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.downloading.DownloadReceiver;

import java.util.HashMap;

public class DownloadNotifier {
	private final NotificationManager notificationManager;

	/**
	 * Scratch map for each pass, keyed by the decimal string of the task id and cleared at the
	 * start of each pass.
	 */
	private final HashMap<String, DownloadEntry> notifications;

	private final Context context;

	private final ContentResolver contentResolver;

	public DownloadNotifier(Context context) {
		this.context = context;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = new HashMap<String, DownloadEntry>();
		// Channels exist from API 26 on. This one has low importance, and every notification built
		// below uses its id.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.downloads_channel), NotificationManager.IMPORTANCE_LOW));
		}
		contentResolver = this.context.getContentResolver();
	}

	public synchronized void refreshNotifications() {
		postDownloadNotifications();
		postSubtaskNotifications();
	}

	private void postDownloadNotifications() {
		// query all processing download task
		Cursor cursor = context.getContentResolver()
				.query(DownloadQueue.CONTENT_URI,
						new String[] { "_id", "title",
								"artist", "current_bytes",
								"total_bytes", "remsubtask" },
						WHERE_RUNNING, null, "_id");
		int id;
		DownloadEntry entry;
		int remSubTasks;
		int total;
		int current;
		String title;
		String artist;

		// A null cursor skips the pass and leaves the notifications already posted untouched.
		if (cursor != null) {
			// loop aggregate download task
			notifications.clear();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// notification all downloading task
				remSubTasks = cursor.getInt(5);
				// check remSubTask flags
				if (remSubTasks != 1) {
					continue;
				}

				id = cursor.getInt(0);
				total = cursor.getInt(4);
				current = cursor.getInt(3);

				title = cursor.getString(1);
				if (title == null || title.length() == 0) {
					title = "Unknown";
				}

				if (notifications.containsKey(id)) {
					entry = notifications.get(Integer.toString(id));
					entry.addProgress(title, current, total);
				} else {
					entry = new DownloadEntry();
					entry.id = id;

					artist = cursor.getString(2);
					entry.artist = artist;
					entry.addProgress(title, current, total);

					notifications.put(Integer.toString(id), entry);
				}
			}
			cursor.close();

			// build notification
			for (HashMap.Entry<String, DownloadEntry> mapEntry : notifications.entrySet()) {
				entry = mapEntry.getValue();

				Notification n = newNotification();
				n.icon = android.R.drawable.stat_sys_download;
				n.flags |= Notification.FLAG_ONGOING_EVENT;
				// use task id for notification time
				n.when = entry.id;

				RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_downloading);
				expandedView.setTextViewText(R.id.description, entry.artist);
				expandedView.setTextViewText(R.id.title, entry.title);
				// When totalBytes is -1 the bar is indeterminate, and formatPercent returns an
				// empty label.
				expandedView.setProgressBar(R.id.progress_bar, entry.totalBytes, entry.currentBytes,
						entry.totalBytes == -1);
				expandedView.setTextViewText(R.id.progress_text, formatPercent(entry.totalBytes, entry.currentBytes));

				n.contentView = expandedView;

				Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
				intent.setClassName(context.getPackageName(),DownloadReceiver.class.getName());
				intent.setData(Uri.parse(DownloadQueue.CONTENT_URI + "/" + entry.id));
				// Every entry uses request code 0, but the intents differ in their data URI, so
				// each notification gets its own PendingIntent.
				n.contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				try {
					// A failure to post one notification is printed, and the loop moves on to the
					// next entry.
					notificationManager.notify(entry.id, n); 
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void postSubtaskNotifications() {
		// query all processing download task and aggregate by it's subtask
		// flags
		Cursor cursor = contentResolver.query(DownloadQueue.CONTENT_URI, new String[] {
				"_id", "title",
				"artist", "current_bytes",
				"total_bytes", "subtask_to_one",
				"remsubtask" }, WHERE_RUNNING, null, "_id");
		int id;
		DownloadEntry entry;
		int remSubTasks;
		int total;
		int current;
		String title;
		String artist;
		boolean mergedToOne;

		if (cursor != null) {
			// loop aggregate download task
			notifications.clear();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// filter out subtask
				remSubTasks = cursor.getInt(6);
				// check remSubTask flags
				if (remSubTasks == 1) {
					continue;
				}

				id = cursor.getInt(0);
				total = cursor.getInt(4);

				title = cursor.getString(1);

				// With subtask_to_one at 1 the row's current_bytes is used. Otherwise progress is
				// rebuilt from the task's subtask rows.
				mergedToOne = cursor.getInt(5) == 1 ? true : false;
				if (mergedToOne) {
					current = cursor.getInt(3);
				} else {
					Cursor taskCursor = contentResolver
							.query(DownloadSubtasks.CONTENT_URI, new String[] {
									"original_start", "startpos" },
									WHERE_TASK_ID, new String[] { id + "" }, null);

					// When the subtask query returns null, the task is skipped and gets no entry
					// in this pass.
					if (taskCursor == null) {
						continue;
					}
					current = 0;
					while (taskCursor.moveToNext()) {
						// Each subtask adds how far startpos has moved past original_start. For
						// example, subtasks 0→300 and 1000→1250 give 300 + 250 = 550 bytes.
						current = current + (taskCursor.getInt(1) - taskCursor.getInt(0));
					}
					taskCursor.close();
				}

				if (title == null || title.length() == 0) {
					title = "Unknown";
				}

				if (notifications.containsKey(id)) {
					entry = notifications.get(Integer.toString(id));
					entry.addProgress(title, current, total);
				} else {
					entry = new DownloadEntry();
					entry.id = id;

					artist = cursor.getString(2);
					entry.artist = artist;
					entry.addProgress(title, current, total);

					notifications.put(Integer.toString(id), entry);
				}
			}
			cursor.close();

			// build notification
			Notification n;
			RemoteViews expandedView;
			for (HashMap.Entry<String, DownloadEntry> mapEntry : notifications.entrySet()) {
				entry = mapEntry.getValue();

				n = newNotification();
				n.icon = android.R.drawable.stat_sys_download;
				n.flags |= Notification.FLAG_ONGOING_EVENT;
				// use task id for notification time
				n.when = entry.id;

				expandedView = new RemoteViews(context.getPackageName(), R.layout.notify_downloading);
				expandedView.setTextViewText(R.id.description, entry.artist);
				expandedView.setTextViewText(R.id.title, entry.title);
				expandedView.setProgressBar(R.id.progress_bar, entry.totalBytes, entry.currentBytes,
						entry.totalBytes == -1);
				expandedView.setTextViewText(R.id.progress_text, formatPercent(entry.totalBytes, entry.currentBytes));

				n.contentView = expandedView;

				Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
				intent.setClassName(context.getPackageName(),DownloadReceiver.class.getName());
				intent.setData(Uri.parse(DownloadQueue.CONTENT_URI + "/" + entry.id));
				n.contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

				// Not wrapped in a try here, so an exception propagates out of
				// refreshNotifications.
				notificationManager.notify(entry.id, n);
			}
		}
	}

	/**
	 * Gives an integer percentage rounded down. The int byte counts arrive widened to long, so 100
	 * * current cannot overflow. For example, 512 of 2048 gives 51200 / 2048 = 25, shown as "25%".
	 * A total of 0, or the -1 unknown marker, gives an empty label.
	 */
	private String formatPercent(long total, long current) {
		if (total <= 0) {
			return "";
		} else {
			return String.valueOf((100 * current) / total) + "%";
		}
	}

	/**
	 * Matches rows whose status is 190 or 191 and whose control is 0; both passes use this same
	 * filter.
	 */
	private static final String WHERE_RUNNING = "((status=191) OR (status=190))AND(control=0)";
	
	/**
	 * Bound to the task id as a string, and selects that task's subtask rows.
	 */
	private static final String WHERE_TASK_ID = "taskid=?";

	/** A notification on the download channel (API 26 and up need one). */
	private Notification newNotification() {
		// Only the Builder form sets the channel. Callers then set the icon, flags and views
		// directly on the returned object.
		return Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL).build() : new Notification();
	}

	/** Notification channel of the download notifications. */
	private static final String CHANNEL = "downloads";
}
