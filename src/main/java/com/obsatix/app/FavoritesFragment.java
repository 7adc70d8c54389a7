/*
 * Lists the songs whose m_favorite flag is 1 and drives the menu shown for each song.
 * onActivityCreated installs a SongListAdapter2 that starts with no cursor and starts an async
 * query through the adapter's handler. A tap opens either a delete-only dialog, when the file is
 * missing, or the full menu, whose SongMenuListener3 calls back into the package-private members
 * here: songIds and playbackActive for playback, deleteCheck and deleteSong for deletion,
 * ringtoneType with the setAs methods, and playlistNames with addToPlaylists. libraryDb is opened
 * in onCreate and closed in onDestroy, together with the adapter's cursor.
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
import android.widget.CheckBox;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.search.tasks.Utils;
import com.obsatix.app.util.Logger;

import java.io.File;

public class FavoritesFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Row ids in cursor order, filled by loadSongIds and handed to the playback service.
	 * deleteSong removes the deleted position so the indexes keep matching the list rows.
	 */
	int[] songIds;
	/**
	 * The hosting activity, taken in onCreate; the dialog listeners use it for resolvers,
	 * inflation and toasts.
	 */
	Context context;
	SongListAdapter2 songAdapter;

	/**
	 * Set by PlayServiceConnection2 when playIndex succeeds. DeleteConfirmListener3 only looks for
	 * the playing track while this is true.
	 */
	boolean playbackActive = false;
	/**
	 * Check box from the delete dialog, set by SongMenuListener3 before that dialog shows. When it
	 * is ticked, deleteSong also removes the file from storage.
	 */
	CheckBox deleteCheck;

	/**
	 * Names shown in the playlist dialog, with "Favorites" at index 0; addToPlaylists maps a
	 * chosen index back into this array.
	 */
	String[] playlistNames;
	
	/**
	 * Choice made in the ringtone type dialog, read by RingtoneConfirmListener2: 0 ringtone, 1
	 * notification, 2 alarm.
	 */
	int ringtoneType;
	
	private CustomListStore libraryDb;
	
	public static FavoritesFragment newInstance() {
		return new FavoritesFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this.getActivity();
		libraryDb = new CustomListStore(context);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setOnItemClickListener(this);
		// The from and to arrays are empty because bindView fills each row itself from column
		// indexes, so SimpleCursorAdapter maps no columns.
		songAdapter = new SongListAdapter2(this, context, new String[]{}, new int[]{});
		setListAdapter(songAdapter);
		queryFavorites(songAdapter.getQueryHandler());
	}
	
	private void queryFavorites(AsyncQueryHandler handler)
	{
		// Asks for all columns of the rows whose m_favorite is "1"; with no handler nothing is
		// queried.
		if(handler != null)
			handler.startQuery(0,null,AllSongUris.baseUri,null,"m_favorite=?",new String[]{"1"}, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Cursor item = (Cursor) songAdapter.getItem(position);
			final String filePath = item.getString(item
					.getColumnIndex("m_fpath"));
			final String fileName = item.getString(item
					.getColumnIndex("m_title"));

			// A path with no file on disk gets only the delete choice, handled by
			// DeleteFavoriteListener, and the full menu is skipped.
			File file = new File(filePath);
			if(!file.exists() || file.length()< 0)
			{
				//文件不存在的歌曲，只能删除
				new AlertDialog.Builder(context).setTitle(fileName).setItems(new String[] { "delete" },
						new DeleteFavoriteListener(this,filePath)).create().show();
				return;
			}
			// The item order of R.array.SONGS_MENU1 must match the cases in
			// SongMenuListener3.onClick: 0 play, 1 delete, 2 ringtone, 3 share, 4 edit, 5
			// playlists. The cursor passed along is the adapter's own cursor, positioned on this
			// row only for now.
			new AlertDialog.Builder(context).setTitle(fileName).setItems(
					R.array.SONGS_MENU1,
					new SongMenuListener3(this, position, file, fileName, item,filePath))
					.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// Unbinds the fragment's context from the playback service that the play menu item bound
		// through PlaybackController.
		PlaybackController.unbindFromService(context);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the cursor the adapter holds and the database opened in onCreate.
		if(songAdapter != null && songAdapter.getCursor()!=null)
			songAdapter.getCursor().close();
		if(libraryDb!=null)
			libraryDb.close();
	}

	/**
	 * Copies column 0 of every row into songIds in cursor order; an empty cursor gives a
	 * zero-length array. It moves the cursor, so callers cannot rely on the cursor's position
	 * afterwards.
	 */
	public void loadSongIds(Cursor data) {
		songIds = new int[data.getCount()];
		if (data.moveToFirst()) {
			int i = 0;
			do {
				songIds[i++] = data.getInt(0);
			} while (data.moveToNext());
		}
	}

	/**
	 * set the current music as the default alarm. Yes, I use Android's media
	 * system to manage music files so first we will set the default column data
	 * for the current music and update the mediaProvider then set the ringtone
	 * to the re-read mediaProvider entry
	 * 
	 * @param file
	 *            the file to be set
	 */
	public void setAsAlarm(File file) {
		// Only IS_ALARM is set true; the other three type flags are written false.
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		ContentResolver contentResolver = context.getContentResolver();
		// Null when the file has no single media row or the update fails; the default then stays
		// and the toast reports the failure.
		Uri muri = FavoritesFragment.getMediaUri(contentResolver,
				file.getAbsolutePath(), values);

		if (muri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_ALARM, muri);
		Toast.makeText(getActivity(), muri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * set the current music as the default ringtone. Yes, I use Android's media
	 * system to manage music files so first we will set the default column data
	 * for the current music and update the mediaProvider then set the ringtone
	 * to the re-read mediaProvider entry
	 * 
	 * @param file
	 *            the file to be set
	 */
	public void setAsRingtone(File file) {
		// Set the system setting to make this the current ringtone

		ContentValues values = new ContentValues();
		// Each setAs method writes all four type flags, so the media row keeps only the latest
		// type as true. For example, setting a song as ringtone and then as alarm leaves
		// IS_RINGTONE false.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		ContentResolver contentResolver = context.getContentResolver();
		Uri muri = FavoritesFragment.getMediaUri(contentResolver,
				file.getAbsolutePath(), values);

		if (muri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, muri);
		Toast.makeText(getActivity(), muri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * set the current music as the default notification. Yes, I use Android's
	 * media system to manage music files so first we will set the default
	 * column data for the current music and update the mediaProvider then set
	 * the ringtone to the re-read mediaProvider entry
	 * 
	 * @param file
	 *            the file to be set
	 */
	public void setAsNotification(File file) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, file.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);

		ContentResolver contentResolver = context.getContentResolver();
		Uri muri = getMediaUri(contentResolver, file.getAbsolutePath(), values);

		if (muri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION, muri);
		Toast.makeText(getActivity(), muri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * compose the share intent then click and share it with social applications
	 * 
	 * @param musicFile
	 */
	final void shareFile(File musicFile) {
		// Builds an ACTION_SEND intent with the file as EXTRA_STREAM and a text that names the
		// file twice and ends with a store link built from the package name.
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("audio/*");
		share.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
		// If adding the stream or the text fails, the error is logged and the chooser still opens
		// with only the type and subject.
		try {
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(musicFile));
			share.putExtra(
					Intent.EXTRA_TEXT,
					((new StringBuilder(
							"Hi, sweetie, I am enjoying a wonderful song \""))
							.append(musicFile.getName()))
							.append("\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \"")
							.append(musicFile.getName())
							.append("\" in search former and download it totally free. Mp3 Music download Link: https://market.android.com/details?id=")
							.append(context.getPackageName()).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// ActivityNotFoundException is caught so that a device with no share target shows a
			// toast.
			startActivity(Intent.createChooser(share, "Share via"));
		} catch (ActivityNotFoundException activityNotFoundException) {
			Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}

	final void editFile(File file) {
		// The data uri is the file's path string as it stands, with no scheme. Setting the class
		// to RingdroidEditActivity sends the EDIT intent to that activity only.
		Intent intent = new Intent("android.intent.action.EDIT", Uri
				.parse((new StringBuilder()).append(file).toString()));
		intent.setClass(context, RingdroidEditActivity.class);
		startActivity(intent);
	}

	/**
	 * 删除文件及其相关信息
	 * 
	 * @param musicFile
	 * @param position
	 */
	final void deleteSong(File musicFile, int position) {
		// Removes the path from three stores, each matched on its own column: library rows
		// (m_fpath), downloads (fpath) and history (hp_fpath).
		try {
			// remove the song from all songs, downloads and history
			String path = musicFile.getAbsolutePath();
			context.getContentResolver().delete(AllSongUris.baseUri,
					"m_fpath=?", new String[] { path });
			context.getContentResolver().delete(DownloadedUris.baseUri,
					"fpath=?", new String[] { path });
			context.getContentResolver().delete(
					HistoryUris.baseUri,
					"hp_fpath=?",
					new String[] { path });
			// Drops the same index from songIds so that later positions still line up with the
			// list rows passed to playIndex.
			songIds = Utils.removeIndex(songIds, position);
			// The file on disk goes only when the dialog's check box is ticked; otherwise only the
			// records are removed. deleteCheck must have been set by SongMenuListener3 before this
			// runs.
			if (musicFile.exists() && deleteCheck.isChecked()) {
				boolean result = musicFile.delete();
				Logger.logError("result", "result = " + result);
				Utils.deleteByPath(libraryDb, path);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新并返回给定媒体路径的uri
	 * @param resolver
	 * @param path
	 * @param values
	 * @return media uri
	 */

	private static Uri getMediaUri(ContentResolver resolver, String path,
			ContentValues values) {
		// Finds the media row whose DATA equals the path, writes the values to it, and returns
		// that row's item uri. It returns null when the lookup matches zero rows or several rows,
		// when the update does not change exactly one row, or on any exception.
		Cursor cursor = null;
		try {
			// getContentUriForPath picks the internal or the external audio table from the path;
			// the same uri serves the query, the update and the returned uri.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			cursor = resolver
					.query(MediaStore.Audio.Media.getContentUriForPath(path),
							new String[] { MediaStore.Audio.Media._ID },
							MediaStore.Audio.Media.DATA + "=?",
							new String[] { path }, null);
			// Exactly one match is required, so duplicate entries for the same path also give
			// null.
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			// The id is an int placed straight into the selection, so no selection args are
			// needed.
			if (1 != resolver.update(uri, values,
					MediaStore.Audio.Media._ID + "=" + id, null)) {
				return null;
			}

			// Appends "/" and the id to the table uri, the same form ContentUris.withAppendedId
			// produces.
			return Uri.parse(uri.toString() + "/" + id);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including the early returns.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Applies one "index,checked" entry from PlaylistChoiceListener3. A name other than
	 * "Favorites" maps to the table "a" plus the name, so "Rock" gives "aRock". For "Favorites", a
	 * checked entry sets m_favorite to 1 on the library row. Unchecked entries change nothing in
	 * either case.
	 */
	void addToPlaylists(String[] strs,String filePath, Cursor item) {
		// strs[0] indexes playlistNames as it was loaded when the dialog opened.
		String listName = playlistNames[Integer.parseInt(strs[0])];
		boolean isChecked = Boolean.parseBoolean(strs[1]);
		if(!listName.equals("Favorites")){
			String table = "a" + listName;
			if(isChecked)
			{
				// Skips the insert when the table already holds a row for this path, so confirming
				// again adds no duplicate.
				Cursor cursor = libraryDb.query2(table, null, "m_fpath=?", new String[]{filePath}, null);
				if(cursor!=null)
				{
					if(cursor.getCount()>0)
					{
						cursor.close();
						return;
					}
					ContentValues cvs = new ContentValues();
					// Copies the song from the list cursor, with column 0 as m_sid; the cursor
					// must sit on the song's row, which PlaylistConfirmListener4 sets before
					// calling.
					cvs.put("m_sid", item.getInt(0));
					cvs.put("m_title", item.getString(item.getColumnIndex("m_title")));
					cvs.put("m_album", item.getString(item.getColumnIndex("m_album")));
					cvs.put("m_artist", item.getString(item.getColumnIndex("m_artist")));
					cvs.put("r_duration", item.getInt(item.getColumnIndex("r_duration")));
					cvs.put("m_fpath", item.getString(item.getColumnIndex("m_fpath")));
					cvs.put("m_favorite", item.getInt(item.getColumnIndex("m_favorite")));
					libraryDb.insert2(table, cvs);
					cursor.close();
				}
				else
				{
					// When query2 returns null, the row is inserted without the duplicate check.
					ContentValues cvs = new ContentValues();
					cvs.put("m_sid", item.getInt(0));
					cvs.put("m_title", item.getString(item.getColumnIndex("m_title")));
					cvs.put("m_album", item.getString(item.getColumnIndex("m_album")));
					cvs.put("m_artist", item.getString(item.getColumnIndex("m_artist")));
					cvs.put("r_duration", item.getInt(item.getColumnIndex("r_duration")));
					cvs.put("m_fpath", item.getString(item.getColumnIndex("m_fpath")));
					cvs.put("m_favorite", item.getInt(item.getColumnIndex("m_favorite")));
					libraryDb.insert2(table, cvs);
				}
			}
		}
		else if(isChecked)
		{
			ContentValues cvs = new ContentValues();
			cvs.put("m_favorite", 1);
			context.getContentResolver().update(AllSongUris.baseUri, cvs, "m_fpath=?", new String[]{filePath});
		}
	}
}
