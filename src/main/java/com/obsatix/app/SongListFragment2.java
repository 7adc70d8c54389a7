/*
 * Lists the library songs whose m_genres equals the genre passed to newInstance and drives the
 * song menu. onActivityCreated installs a SongCursorAdapter and starts a background query; when it
 * completes, storeSongIds copies the row ids into songIds in list order. Tapping a row opens
 * SongMenuListener's menu, whose dialogs call back here to delete, share, edit, update playlists
 * or set the file as ringtone, notification or alarm. Those callbacks share state through package
 * fields filled by the dialogs: ringtoneType, playlistNames and deleteCheckBox.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obsatix.search.tasks.Utils;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.Logger;

import java.io.File;

public class SongListFragment2 extends ListFragment implements OnItemClickListener {

	/**
	 * Host activity context captured in onCreate; the listeners use it for content resolvers and
	 * dialogs.
	 */
	Context activity;
	private SongCursorAdapter adapter;
	private String genre;
	/**
	 * Row _id values in list order, filled by storeSongIds; PlaybackServiceConnection hands it to
	 * the player so a list position names the same song there.
	 */
	int songIds[];
	/**
	 * Opened in onCreate and closed in onDestroy; holds the per-playlist tables used by
	 * updatePlaylist and deleteFile.
	 */
	private CustomListStore libraryDatabase;

	public static SongListFragment2 newInstance(String genre) {
		SongListFragment2 f = new SongListFragment2();
		Bundle args = new Bundle();
		// The genre is stored under the key "artists", which onCreate reads back.
		args.putString("artists", genre);
		f.setArguments(args);
		return f;

	}

	public SongListFragment2() {
		adapter = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		libraryDatabase = new CustomListStore(activity);
		// Arguments survive re-creation of the fragment, so the genre is read from them rather
		// than taken in a constructor.
		if (getArguments() != null) {
			genre = getArguments().getString("artists");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setOnItemClickListener(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// Empty from and to arrays, because bindView fills every row view itself and needs no
		// column-to-view mapping.
		adapter = new SongCursorAdapter(this, activity, new String[] {}, new int[] {});
		this.setListAdapter(adapter);

		// Queries the songs of this genre in the background
		queryGenreSongs(adapter.getQueryHandler());
	}

	private void queryGenreSongs(AsyncQueryHandler handler) {
		// Token 0 and a null cookie are passed; SongQueryHandler2 ignores both.
		if (handler != null) {
			String selection = "m_genres=?";
			// Newest rows first by _id descending, which is also the order songIds gets.
			handler.startQuery(0, null, AllSongUris.baseUri, null, selection,
					new String[] { genre }, "_id desc");
		}
	}

	public void storeSongIds(Cursor cursor) {
		// The array size equals the row count, so each list position has one slot; an empty cursor
		// gives an empty array.
		songIds = new int[cursor.getCount()];
		if (cursor.moveToFirst()) {
			int i = 0;
			do {
				// Column 0 of each row is stored in cursor order, so songIds[i] belongs to list
				// row i.
				songIds[i] = cursor.getInt(0);
				i++;
			} while (cursor.moveToNext());
		}
	}

	@Override
	public void onItemClick(AdapterView view, View itemView, int position, long id) {
		try {
			// For a CursorAdapter, getItem returns the adapter's own cursor moved to that row, so
			// SongMenuListener keeps a shared cursor that later code must reposition.
			Cursor songMetadata = (Cursor) adapter.getItem(position);
			String path = songMetadata.getString(songMetadata.getColumnIndex("m_fpath"));
			String title = songMetadata.getString(songMetadata.getColumnIndex("m_title"));
			File file = new File(path);
			// An existing file gets the full song menu; otherwise a one-item menu only removes its
			// library row.
			if (file.exists() && file.length() >= 0) {
				new AlertDialog.Builder(activity)
						.setTitle(title)
						.setItems(R.array.SONGS_MENU1,
								new SongMenuListener(this, position, file, title, songMetadata, path)).create().show();
			} else {
				new AlertDialog.Builder(activity).setTitle(title)
						.setItems(new String[] { "delete" }, new SongDeleteListener(this, path)).create().show();

			}
		} catch (Exception e) {
			// Any failure reading the row or building the dialog is printed and the tap is
			// ignored.
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// Unbinds from the playback service when the fragment stops; the play menu item binds
		// through PlaybackController.
		PlaybackController.unbindFromService(activity);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter's current cursor and the playlist database; either may be missing if
		// the fragment never got that far.
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close();
		if (libraryDatabase != null) {
			libraryDatabase.close();
		}
	}

	/**
	 * Names shown in the playlist dialog, loaded by SongMenuListener; the index in each
	 * "index,checked" entry points into this array.
	 */
	String[] playlistNames;

	public void setAsAlarm(File file) {
		// The values mark the file as an alarm sound only; findOrUpdateAudioUri writes them to the
		// file's existing MediaStore row.
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		cv.put(MediaStore.MediaColumns.TITLE, file.getName());
		cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		cv.put(MediaStore.Audio.Media.IS_ALARM, true);
		cv.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Update the matching MediaStore entry
		Uri uri = findOrUpdateAudioUri(activity.getContentResolver(), file.getAbsolutePath(), cv);

		// The system default alarm changes only when that row was found and updated; otherwise the
		// toast reports a file error.
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Item index chosen in the ringtone type dialog: 0 ringtone, 1 notification, 2 alarm.
	 * SongMenuListener resets it to 0 before showing the dialog.
	 */
	int ringtoneType;

	/**
	 * Each choice entry is "index,checked" from PlaylistChoiceListener2, with the index into
	 * playlistNames. For example "0,true" selects the first name, "Favorites", which sets
	 * m_favorite instead of touching a table; "0,false" changes nothing.
	 */
	void updatePlaylist(String choice[], String path, Cursor cursor) {
		// choice[0] is parsed as an index, so with names Favorites, Rock, Jazz the entry "2,true"
		// picks Jazz.
		String selectedList = playlistNames[Integer.parseInt(choice[0])];
		boolean checked = Boolean.parseBoolean(choice[1]);
		// Only checked entries write anything; for Favorites that is the song's m_favorite flag in
		// the library provider.
		if (selectedList.equals("Favorites") && checked) {
			ContentValues cv = new ContentValues();
			cv.put("m_favorite", 1);
			activity.getContentResolver().update(AllSongUris.baseUri, cv, "m_fpath=?",
					new String[] { path });

		} else {
			// Every other playlist has its own table named "a" plus its name, so "Rock" is stored
			// in table "aRock".
			String tablename = "a" + selectedList;

			if (checked) {
				// The path is looked up first so the same song is not added to the table twice.
				Cursor c = libraryDatabase.query2(tablename, null, "m_fpath=?",
						new String[] { path }, null);
				// When that query returns null, the row is inserted without the duplicate check.
				if (c != null) {
					if (c.getCount() <= 0) {
						ContentValues cv = new ContentValues();
						// The row is copied from the song cursor, which the caller placed on the
						// chosen song; column 0 is stored as m_sid.
						cv.put("m_sid", cursor.getInt(0));
						cv.put("m_title", cursor.getString(cursor.getColumnIndex("m_title")));
						cv.put("m_album", cursor.getString(cursor.getColumnIndex("m_album")));
						cv.put("m_artist", cursor.getString(cursor.getColumnIndex("m_artist")));
						cv.put("r_duration", cursor.getInt(cursor.getColumnIndex("r_duration")));
						cv.put("m_fpath", cursor.getString(cursor.getColumnIndex("m_fpath")));
						cv.put("m_favorite", cursor.getInt(cursor.getColumnIndex("m_favorite")));
						libraryDatabase.insert2(tablename, cv);
					}
					c.close();
				} else {
					ContentValues cv = new ContentValues();
					cv.put("m_sid", cursor.getInt(0));
					cv.put("m_title", cursor.getString(cursor.getColumnIndex("m_title")));
					cv.put("m_album", cursor.getString(cursor.getColumnIndex("m_album")));
					cv.put("m_artist", cursor.getString(cursor.getColumnIndex("m_artist")));
					cv.put("r_duration", cursor.getInt(cursor.getColumnIndex("r_duration")));
					cv.put("m_fpath", cursor.getString(cursor.getColumnIndex("m_fpath")));
					cv.put("m_favorite", cursor.getInt(cursor.getColumnIndex("m_favorite")));
					libraryDatabase.insert2(tablename, cv);
				}

			}
		}

	}

	/**
	 * Same steps as setAsAlarm with only IS_RINGTONE set, and the result becomes the default phone
	 * ringtone.
	 */
	public void setAsRingtone(File file) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		cv.put(MediaStore.MediaColumns.TITLE, file.getName());
		cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		cv.put(MediaStore.Audio.Media.IS_ALARM, false);
		cv.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Update the matching MediaStore entry
		Uri uri = findOrUpdateAudioUri(activity.getContentResolver(), file.getAbsolutePath(), cv);

		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps as setAsAlarm with only IS_NOTIFICATION set, for the default notification sound.
	 */
	public void setAsNotification(File file) {
		ContentValues cv = new ContentValues();
		cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		cv.put(MediaStore.MediaColumns.TITLE, file.getName());
		cv.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		cv.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		cv.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		cv.put(MediaStore.Audio.Media.IS_ALARM, false);
		cv.put(MediaStore.Audio.Media.IS_MUSIC, false);

		// Update the matching MediaStore entry
		Uri uri = findOrUpdateAudioUri(activity.getContentResolver(), file.getAbsolutePath(), cv);

		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	final void shareFile(File file) {
		// Offers the file to any app that accepts an audio ACTION_SEND, through a chooser titled
		// "Share via".
		Intent mShareFile = new Intent(Intent.ACTION_SEND);
		// something like "image/png" or "audio/mp3"
		mShareFile.setType("audio/*");
		mShareFile.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
		try {
			// Uri.fromFile gives a file Uri for the path; a failure while adding the extras is
			// printed and sharing still goes ahead.
			mShareFile.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			mShareFile.putExtra(
					Intent.EXTRA_TEXT,
					"Hi, sweetie, I am enjoying a wonderful song \""
							+ file.getName()
							+ "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \""
							+ file.getName()
							+ "\" in search former and download it totally free. Mp3 Music download Link: https://market.android.com/details?id="
							+ activity.getPackageName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		// When no app can handle the chooser, a toast is shown and the exception goes no further.
		try {
			startActivity(Intent.createChooser(mShareFile, "Share via"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}

	final void editFile(File file) {
		// The file's path string becomes the intent data, and the explicit class sends it only to
		// RingdroidEditActivity.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("" + file));
		intent.setClass(activity, RingdroidEditActivity.class);
		startActivity(intent);
	}

	/**
	 * Checkbox of the delete dialog, stored by SongMenuListener; deleteFile reads it to decide
	 * whether the file on disk is deleted too.
	 */
	CheckBox deleteCheckBox;

	final void deleteFile(File file, int index) {
		try {
			String path = file.getAbsolutePath();
			// The three library provider tables are cleared by path whatever the checkbox says, so
			// the song leaves the lists even when its file is kept.
			activity.getContentResolver().delete(AllSongUris.baseUri, "m_fpath=?",
					new String[] { path });
			activity.getContentResolver().delete(DownloadedUris.baseUri, "fpath=?",
					new String[] { path });
			activity.getContentResolver().delete(HistoryUris.baseUri, "hp_fpath=?",
					new String[] { path });
			// songIds is replaced by Utils.removeIndex's result for the deleted song's list
			// position.
			songIds = Utils.removeIndex(songIds, index);
			// The file goes only if it still exists and the dialog's checkbox is ticked;
			// Utils.deleteByPath then runs on the playlist database for the same path.
			if (file.exists() && deleteCheckBox.isChecked()) {
				boolean result = file.delete();
				Logger.logError("result", "result = " + result);
				Utils.deleteByPath(libraryDatabase, path);
			}
		} catch (Exception e) {
			// An exception at any step is printed and the steps after it are skipped.
			e.printStackTrace();
		}

	}

	// Updates the MediaStore row of the path and returns its content Uri, or null
	private static Uri findOrUpdateAudioUri(ContentResolver resolver, String path, ContentValues cv) {
		Uri parent = null;
		long id = -1;
		Cursor cursor = null;
		try {
			// getContentUriForPath picks the internal or external audio table for the path, and
			// that same table is queried and updated.
			parent = MediaStore.Audio.Media.getContentUriForPath(path);
			cursor = resolver.query(MediaStore.Audio.Media.getContentUriForPath(path), new String[] { "_id" },
					MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
			// Exactly one MediaStore row must match the path; none or several give null and
			// nothing is written.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				id = cursor.getInt(cursor.getColumnIndex("_id"));
				// The Uri is built only when exactly one row was updated: a parent ending in
				// audio/media with id 42 gives audio/media/42.
				if (1 == resolver.update(parent, cv, "_id=" + id, null))
					return Uri.parse(parent.toString() + "/" + id);
				else
					return null;
			} else {
				return null;
			}
		} catch (Exception e) {
			// Any exception, including one from a null query cursor, returns null.
			e.printStackTrace();
			return null;
		} finally {
			// The cursor is closed on every path, including the early returns inside the try.
			if (cursor != null) {
				cursor.close();
			}
		}

	}

}
