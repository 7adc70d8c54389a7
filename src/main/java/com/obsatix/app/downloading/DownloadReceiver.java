/*
 * Handles download broadcasts by their action string. A wakeup restarts DownloadService, and open
 * and list read the download row named by the intent's data. Move processes rows with status 200:
 * it removes each row and its mdqchild rows through the queue provider, renames the file from .dat
 * to .mp3 and has the media scanner index it. If the file is long enough, it also records the song
 * in the library and the downloaded list. Each library record is announced with a
 * download_complete broadcast.
 */
package com.obsatix.app.downloading;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.app.util.AppSettings;
import com.obsatix.app.util.Logger;

import java.io.File;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Kept as fields; each song resets them, so a failed probe or insert takes no value of an
	 * earlier song in the same call.
	 */
	private long insertedSongId = -1;
	private int duration;

	public DownloadReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
			Logger.logVerbose("Receiver retry");
			Intent startIntent = new Intent(context, DownloadService.class);
			context.startService(startIntent);
		} else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")
				|| intent.getAction().equals("muzilla.intent.action.DOWNLOAD_LIST")) {
			Cursor c = null;
			if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN"))
				Logger.logVerbose((new StringBuilder())
						.append("Receiver open for ").append(intent.getData())
						.toString());
			else
				Logger.logVerbose((new StringBuilder())
						.append("Receiver list for ").append(intent.getData())
						.toString());
			// The query goes through the provider with a null projection, and the cursor is closed
			// in the finally block whichever branch runs.
			c = context.getContentResolver().query(intent.getData(), null, null,
					null, null);
			if (c != null) {
				try {
					if (c.moveToFirst()) {
						if (intent.getAction()
								.equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
							String fileName = c
									.getString(c
											.getColumnIndexOrThrow("_data"));
							Uri path = Uri.parse(fileName);
							if (path.getScheme() == null) {
								path = Uri.fromFile(new File(fileName));
								Logger.logInfo("", path + "");
							}
						} else {
							
							final Intent listIntent = new Intent("com.obsatix.mmdhoopoe.downloadreceiverto");
							// NEW_TASK is required to start an activity from a receiver's context,
							// and CLEAR_TOP closes any activities above an existing instance.
							listIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							
							context.startActivity(listIntent);
						}
					}
				} finally {
					c.close();
				}
			}
		} else if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_MOVE")) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Cursor c = null;
			// Only finished rows (status 200) under the given URI are processed, and each is
			// removed from the queue before its file is moved.
			c = context.getContentResolver().query(intent.getData(), null,
					"status=200", null, null);
			if (c != null) {
				try {
					// On an empty cursor, moveToFirst leaves it after the last row, so the loop
					// runs zero times.
					c.moveToFirst();
					while (!c.isAfterLast()) {
						long id = c.getLong(c.getColumnIndexOrThrow("_id"));
						context.getContentResolver().delete(
								ContentUris.withAppendedId(
										DownloadQueue.CONTENT_URI, id),
								null, null);
						// Matching by taskid removes this task's mdqchild rows.
						context.getContentResolver().delete(
								DownloadSubtasks.CONTENT_URI,
								"taskid=?",
								new String[] { id + "" });
						// The notification id is read from the first column, which is _id when the
						// query returns every mdq column.
						notificationManager.cancel(c.getInt(0));

						String downloadUrl = c.getString(c
								.getColumnIndex("uri"));
						String songPath = null, title = null, album = null, artist = null, lyricurl = null;

						String dataPath = c.getString(c
								.getColumnIndex("_data"));
						// For example, _data "/x/song.dat" gives songPath "/x/song.mp3":
						// everything from the first ".dat" onward is replaced.
						songPath = dataPath.trim();
						songPath = songPath.substring(0, dataPath.indexOf(".dat"));
						songPath += ".mp3";
						// the finished ".dat" file becomes the ".mp3" the library points at
						new File(dataPath.trim()).renameTo(new File(songPath));
						// the device's media scanner adds it to the media store, where "Set as…" finds it
						MediaScannerConnection.scanFile(context, new String[] { songPath }, null, null);
						title = c
								.getString(c
										.getColumnIndex("title"));

						artist = c
								.getString(c
										.getColumnIndex("artist"));

						album = c
								.getString(c
										.getColumnIndex("album"))
								;
						// Preparing the file measures its length in ms; on failure duration stays 0.
						duration = 0;
						MediaPlayer mp = new MediaPlayer();
						try {
							mp.setDataSource(songPath);
							mp.prepare();
							duration = mp.getDuration();
							mp.release();
						} catch (Exception e) {
							Logger.logErrorWithException("BBB", "", e);
						}
						Logger.logInfo("AAA", title + artist + album + songPath);
						// The duration filter setting is parsed as an integer and compared with
						// the duration in ms. A failed probe leaves 0, which never passes a filter
						// of 0 or more.
						if (duration > Integer
								.parseInt(AppSettings.getInstance()
										.getDurationFilter())) {
							ContentValues values = new ContentValues();

							values.put("m_title", title);
							values.put("m_artist", artist);
							values.put("m_album", album);
							values.put("m_fpath", songPath);
							values.put("m_data_url", downloadUrl);
							values.put("r_duration", duration);

							insertedSongId = -1;
							try {
								insertedSongId = ContentUris.parseId(context
										.getContentResolver()
										.insert(AllSongUris.baseUri, values));
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The downloaded-list record and the broadcast happen only when the
							// library insert returned an id. lyricurl is always null here.
							if (insertedSongId != -1) {

								ContentValues downloadedValues = new ContentValues();
								downloadedValues.put("lyricurl", lyricurl);
								downloadedValues.put("songname", title);
								downloadedValues.put("atist", artist);
								downloadedValues.put("album", album);
								downloadedValues.put("fpath", songPath);
								downloadedValues.put("d_url", downloadUrl);
								downloadedValues.put("m_sid", insertedSongId);
								downloadedValues.put("d_duration", duration);
								try {
									context.getContentResolver().insert(
											DownloadedUris.baseUri, downloadedValues);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Sent even if the downloaded-list insert above failed, because
								// that failure is only printed.
								context.sendBroadcast(new Intent("download_complete"));
							}
						}
						c.moveToNext();
					}
				} finally {
					c.close();
				}
			}
		}
	}
}
