/*
 * Lists one artist's songs from the all-songs table, newest _id first, through an async query on
 * SongListAdapter's query handler. An artist of null lists the songs that have no artist. Tapping
 * a row shows a song menu backed by a SongOptionsListener that holds the row's cursor, position
 * and file. The methods below carry out the menu's actions on the chosen file: delete it, set it
 * as a ringtone, notification or alarm, share it, edit it, or add it to playlists. songIds mirrors
 * the cursor rows in order.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.widget.CheckBox;
import android.widget.Toast;

import com.obsatix.search.tasks.Utils;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;

import java.io.File;

/** Songs of one artist (the "artists" argument), each row opening the song menu of SongOptionsListener. */
public class SongListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * The hosting activity, stored in onCreate and used for the content resolver, dialogs and
	 * toasts.
	 */
	Context context;
	SongListAdapter adapter = null;
	private String artist;
	private CustomListStore database;
	boolean playbackReady = false;
	/**
	 * Song ids in list order, handed whole to the playback service; deleteSong keeps it aligned.
	 */
	int[] songIds;
	/**
	 * deleteSong reads its ticked state to decide whether the file itself is removed.
	 */
	CheckBox deleteFileCheck;
	int ringType;
	/**
	 * addToPlaylist picks names from this array by index; the name "Favorites" is handled as a
	 * flag, not as a table.
	 */
	String[] playlistNames;

	/**
	 * A null artist is allowed and lists the songs that have no artist.
	 */
	public static SongListFragment newInstance(String artist) {
		SongListFragment f = new SongListFragment();
		Bundle args = new Bundle();
		args.putString("artists", artist);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		database = new CustomListStore(context);
		// Without arguments the artist stays null, so the no-artist query is used.
		if (getArguments() != null) {
			artist = getArguments().getString("artists");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No Songs");
		getListView().setOnItemClickListener(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		// The list starts with an empty adapter; the query result is swapped in when it arrives.
		adapter = new SongListAdapter(this, context, new String[0], new int[0]);
		setListAdapter(adapter);
		// Songs without an artist are grouped under a null m_artist, which "=?" cannot match.
		if (artist == null) {
			adapter.getQueryHandler().startQuery(0, null, AllSongUris.baseUri, null, "m_artist is null", null, "_id desc");
		} else {
			// A bound argument, so quotes or other special characters in an artist name need no
			// escaping.
			adapter.getQueryHandler().startQuery(0, null, AllSongUris.baseUri, null, "m_artist=?", new String[] { artist }, "_id desc");
		}
	}

	/**
	 * Called by SongQueryHandler before the cursor is swapped in: index i of songIds is the _id
	 * of row i.
	 */
	void onSongsLoaded(Cursor cursor) {
		// The array is sized from the row count and i moves only while the cursor does, so entry i
		// is the _id of row i.
		songIds = new int[cursor.getCount()];
		int i = 0;
		if (cursor.moveToFirst()) {
			do {
				songIds[i++] = cursor.getInt(cursor.getColumnIndex("_id"));
			} while (cursor.moveToNext());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try {
			// The adapter's item is its cursor, moved to the tapped row; it is handed on to the
			// options listener.
			Cursor c = (Cursor) adapter.getItem(position);
			String path = c.getString(c.getColumnIndex("m_fpath"));
			String title = c.getString(c.getColumnIndex("m_title"));
			File file = new File(path);
			// One listener per tap holds this row's position, file, title and cursor for whichever
			// menu item is chosen.
			SongOptionsListener options = new SongOptionsListener(this, position, file, title, c, path);
			// A missing file only gets "delete", which removes its rows (the file check is skipped).
			if (file.exists()) {
				new AlertDialog.Builder(context).setTitle(title)
						.setItems(R.array.SONGS_MENU1, options).create().show();
			} else {
				new AlertDialog.Builder(context).setTitle(title)
						.setItems(new String[] { "delete" }, new DeleteConfirmListener(options)).create().show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// Unbinds from the playback service whenever the fragment stops.
		PlaybackController.unbindFromService(context);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursor the adapter holds and the playlist store opened in onCreate.
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close();
		if (database != null)
			database.close();
	}

	/**
	 * Removes the song's rows from the song, download and history tables; the file itself and its
	 * custom list rows go only when the dialog's box is ticked.
	 */
	final void deleteSong(File file, int position) {
		try {
			String path = file.getAbsolutePath();
			// The three tables use different column names for the path: m_fpath, fpath and
			// hp_fpath.
			context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath=?", new String[] { path });
			context.getContentResolver().delete(DownloadedUris.baseUri, "fpath=?", new String[] { path });
			context.getContentResolver().delete(HistoryUris.baseUri, "hp_fpath=?", new String[] { path });
			// Removes the entry for this position, keeping songIds matched to the remaining rows.
			songIds = Utils.removeIndex(songIds, position);
			// With the box unticked, only the library rows go and the file stays on disk.
			if (file.exists() && deleteFileCheck.isChecked()) {
				file.delete();
				Utils.deleteByPath(database, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three setters differ only in the RingtoneManager type, the flag column and the label
	 * shown in the toast.
	 */
	public void setAsRingtone(File file) {
		setAsRing(file, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.Media.IS_RINGTONE, "Ringtone");
	}

	public void setAsNotification(File file) {
		setAsRing(file, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.Media.IS_NOTIFICATION, "Notification");
	}

	public void setAsAlarm(File file) {
		setAsRing(file, RingtoneManager.TYPE_ALARM, MediaStore.Audio.Media.IS_ALARM, "Alarm");
	}

	/**
	 * Flags the file's MediaStore row for the one use named by flag, then makes it that default.
	 */
	private void setAsRing(File file, int type, String flag, String label) {
		String path = file.getAbsolutePath();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		// All four use flags are cleared, and then only the requested one is set.
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		values.put(flag, true);
		Uri uri = null;
		Cursor cursor = null;
		try {
			Uri parent = MediaStore.Audio.Media.getContentUriForPath(path);
			cursor = context.getContentResolver().query(parent, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
			// The row is updated only when exactly one media store row has this path; with no
			// match or with several, uri stays null and "File error" is shown. No new row is
			// inserted.
			if (cursor != null && cursor.getCount() == 1 && cursor.moveToFirst()) {
				long rowId = cursor.getLong(0);
				// The content uri is built as parent/rowId only when the update changed exactly
				// one row.
				if (context.getContentResolver().update(parent, values, MediaStore.MediaColumns._ID + "=?",
						new String[] { "" + rowId }) == 1)
					uri = Uri.parse(parent + "/" + rowId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
		Toast.makeText(context, uri != null ? "Set as " + label + " Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	final void shareFile(File file) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("audio/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		intent.putExtra(Intent.EXTRA_TEXT, "Hi, sweetie, I am enjoying a wonderful song \"" + file.getName()
				+ "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it!"
				+ " Download Mp3 Music download and Search \"" + file.getName()
				+ "\" in search former and download it totally free."
				+ " Mp3 Music download Link: https://market.android.com/details?id=" + context.getPackageName());
		try {
			startActivity(Intent.createChooser(intent, "Share via"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(context, "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}

	final void editFile(File file) {
		// "" + file gives the plain path. RingdroidEditActivity uses the whole Uri string when the
		// scheme is not "file", so characters such as '#' in the name are kept.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("" + file));
		intent.setClass(context, RingdroidEditActivity.class);
		startActivity(intent);
	}

	/**
	 * item is "index,checked" split in two; index 0 of playlistNames is "Favorites", which sets
	 * m_favorite when ticked, and any other ticked name gets the song in its table unless already
	 * there.
	 */
	static void addToPlaylist(SongListFragment fragment, String[] item, String path, Cursor cursor) {
		// item[0] indexes playlistNames and item[1] is "true" or "false"; an item[0] that is not a
		// number makes parseInt throw.
		String name = fragment.playlistNames[Integer.parseInt(item[0])];
		// Ticking Favorites sets the song's flag; an unticked Favorites falls through to the next
		// check and returns.
		if (name.equals("Favorites") && Boolean.parseBoolean(item[1])) {
			ContentValues values = new ContentValues();
			values.put("m_favorite", 1);
			fragment.context.getContentResolver().update(AllSongUris.baseUri, values, "m_fpath=?", new String[] { path });
			return;
		}
		if (!Boolean.parseBoolean(item[1]))
			return;
		// CustomListStore drops the blanks from the name, as createTable's key was made.
		String table = "a" + name;
		// The song is inserted only when the table has no row with this path, so ticking the same
		// list twice adds no duplicate.
		Cursor c = fragment.database.query2(table, null, "m_fpath=?", new String[] { path }, null);
		if (c == null || c.getCount() <= 0) {
			ContentValues values = new ContentValues();
			// m_sid comes from column 0 of the tapped row's cursor, so that cursor must still be
			// on the song's row.
			values.put("m_sid", cursor.getInt(0));
			values.put("m_title", cursor.getString(cursor.getColumnIndex("m_title")));
			values.put("m_artist", cursor.getString(cursor.getColumnIndex("m_artist")));
			values.put("m_album", cursor.getString(cursor.getColumnIndex("m_album")));
			values.put("r_duration", cursor.getInt(cursor.getColumnIndex("r_duration")));
			values.put("m_fpath", cursor.getString(cursor.getColumnIndex("m_fpath")));
			values.put("m_favorite", cursor.getInt(cursor.getColumnIndex("m_favorite")));
			fragment.database.insert2(table, values);
		}
		if (c != null)
			c.close();
	}
}
