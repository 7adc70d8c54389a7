/*
 * Lists the songs of one album from the AllSongUris provider and runs per-song actions picked from
 * dialogs. newInstance stores the album name in the arguments. onCreate reads it back and opens a
 * CustomListStore, and onActivityCreated sets up the adapter and starts the album query through
 * the adapter's query handler. A tap reads the row's path and title from the adapter cursor and
 * opens a dialog whose listener is given this fragment, the file and the cursor. The action
 * methods set MediaStore flags and default sounds, send share and edit intents, delete rows from
 * three providers and from disk, and add songs to playlist tables or set the favourite flag;
 * onDestroy closes the adapter cursor and the store.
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
import com.obsatix.app.util.Logger;
import com.obsatix.search.tasks.Utils;

import java.io.File;

public class AlbumSongListFragment extends ListFragment implements AdapterView.OnItemClickListener {

    Context                 context;
    private String          albumName;
    AlbumSongListAdapter    cursorAdapter   = null;
    /**
     * Ids from the first column of each loaded row, in cursor order; cacheSongIds fills it and
     * deleteSong removes the entry at the deleted row's position.
     */
    int[]                   songIds;
    /**
     * Playlist names that addToPlaylist indexes by number; the name "Favorites" is handled as a
     * flag on the song row rather than as a table.
     */
    String[]                groupNames;
    int                     ringtoneType;
    /**
     * Read by deleteSong to decide whether the file itself is removed, so it must be assigned
     * before deleteSong runs.
     */
    CheckBox                deleteFileCheck;
    private CustomListStore libraryHelper;

    public AlbumSongListFragment()
    {
    }

    /**
     * The name goes in under the key "albums", which onCreate reads back; a fragment created any
     * other way has no album name.
     */
    public static AlbumSongListFragment newInstance(String albumName) {
    	AlbumSongListFragment fragment = new AlbumSongListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("albums", albumName);
        fragment.setArguments(bundle);

        return fragment;
    }

	public void onCreate(Bundle option) {
		super.onCreate(option);
		// context and libraryHelper are set here and used by the later actions; onDestroy closes
		// the store.
		context = getActivity();
		libraryHelper = new CustomListStore(context);
		if(getArguments() != null)
		{
			albumName = getArguments().getString("albums");
			Logger.logInfo("AAA", "artistName:" + albumName);
			if(albumName == null)
			{
				Toast.makeText(context, "albumName is null", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
		// The adapter starts with no column mapping; its rows arrive when the asynchronous query
		// started below completes through the adapter's own query handler.
		cursorAdapter = new AlbumSongListAdapter(this, context, new String[0], new int[0]);
		setListAdapter(cursorAdapter);
		loadSongs(cursorAdapter.getQueryHandler());
	}
	
    /**
     * Asks for every column of the songs whose m_album equals albumName, newest _id first, with
     * token 0 and no cookie; with a null handler nothing is queried and the list stays empty.
     */
    private void loadSongs(AsyncQueryHandler queryhandler) {
        if(queryhandler != null)
        {
            queryhandler.startQuery(0, null, AllSongUris.baseUri, null, 
                    "m_album=?",
                    new String[] { albumName }, "_id desc");
        }
    }

	@Override
	public void onStop() {
	    // Unbinds from the playback service each time the fragment stops.
	    PlaybackController.unbindFromService(context);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the adapter's current cursor and then the list store, each only if it exists.
		if(cursorAdapter != null && cursorAdapter.getCursor() != null)
		{
			cursorAdapter.getCursor().close();
		}
		if(libraryHelper != null)
		{
			libraryHelper.close();
		}
	}

	/**
	 * Sizes the array to the row count and copies column 0 of each row in order; rows with ids 9,
	 * 7 and 4 give [9, 7, 4], and an empty cursor gives a zero-length array because moveToFirst
	 * fails.
	 */
	public void cacheSongIds(Cursor cursor)
	{
		songIds = new int[cursor.getCount()];

		if(cursor.moveToFirst())
		{
			int i = 0;
			do
			{
				songIds[i] = cursor.getInt(0);
				i++;
			}
			while(cursor.moveToNext());
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		try {
			// The adapter's item is its cursor moved to the tapped row, and that same cursor is
			// passed to the menu listener for later reads.
			Cursor c = (Cursor) cursorAdapter.getItem(position);
			final String fpath = c.getString(c.getColumnIndex("m_fpath"));
			final String fname = c.getString(c.getColumnIndex("m_title"));
			final File sfile = new File(fpath);
			// A file still on disk gets the full song menu; a missing one gets a single delete
			// choice for its path.
			if(sfile.exists() && sfile.length() >= 0)
			{
				AlertDialog menuAlertDlg = new AlertDialog.Builder(context)
				.setTitle(fname)
				.setItems(R.array.SONGS_MENU1, new SongMenuListener6(this, position, sfile, fname, c, fpath))
				.create();
				menuAlertDlg.show();
			}
			else
			{
				new AlertDialog.Builder(context)
				.setTitle(fname)
				.setItems(new String[]{"delete"}, new DeleteFileListener3(this, fpath))
				.create().show();
			}
		} catch (Exception e) {
			// A failure here, such as a missing column, is printed and no dialog appears.
			e.printStackTrace();
		}

	}

	/**
	 * Marks the file's MediaStore row as an alarm only, with the other three kinds cleared, and
	 * makes that row the default alarm sound when the update succeeded.
	 */
	public void setAsAlarm(File sfile) {
		ContentValues values = new ContentValues();
		values.put(android.provider.MediaStore.MediaColumns.DATA,
		sfile.getAbsolutePath());
		values.put(android.provider.MediaStore.MediaColumns.TITLE,
		sfile.getName());
		values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE,
		"audio/*");
		values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION,
		false);
		values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, true);
		values.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateMediaUri(
		context.getContentResolver(),sfile.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
		// A null uri leaves the default as it was and the toast reports the failure.
		Toast.makeText(getActivity(), uri != null ? "Set as Alarm Success" : "File error",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps as setAsAlarm, with only IS_RINGTONE set and the default ringtone changed.
	 */
	public void setAsRingtone(File sfile) {
		ContentValues values = new ContentValues();
		values.put(android.provider.MediaStore.MediaColumns.DATA,
		sfile.getAbsolutePath());
		values.put(android.provider.MediaStore.MediaColumns.TITLE,
		sfile.getName());
		values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE,
		"audio/*");
		values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION,
		false);
		values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, false);
		values.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, false); 
		Uri uri = updateMediaUri(
		context.getContentResolver(),sfile.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Ringtone Success" : "File error",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Same steps as setAsAlarm, with only IS_NOTIFICATION set and the default notification sound
	 * changed.
	 */
	public void setAsNotification(File sfile) {
		ContentValues values = new ContentValues();
		values.put(android.provider.MediaStore.MediaColumns.DATA,
		sfile.getAbsolutePath());
		values.put(android.provider.MediaStore.MediaColumns.TITLE,
		sfile.getName());
		values.put(android.provider.MediaStore.MediaColumns.MIME_TYPE,
		"audio/*");
		values.put(android.provider.MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(android.provider.MediaStore.Audio.Media.IS_NOTIFICATION,
		true);
		values.put(android.provider.MediaStore.Audio.Media.IS_ALARM, false);
		values.put(android.provider.MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateMediaUri(
				context.getContentResolver(),sfile.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Notification Success" : "File error",Toast.LENGTH_SHORT).show();
	}

	final void shareFile(File sfile) {
		// Sends the file as an audio stream through a chooser, with a fixed subject and a message
		// that names the file twice and links to this package's store page.
		Intent sendIntent = new Intent("android.intent.action.SEND");
		sendIntent.setType("audio/*");
		Uri uri ;
		sendIntent.putExtra("android.intent.extra.SUBJECT", "A great Music download tool");
		// If building the stream or text extras throws, the error is printed and the chooser still
		// opens with whatever extras were added.
		try {
		    uri = Uri.fromFile(sfile);
		    sendIntent.putExtra("android.intent.extra.STREAM",uri);
		    sendIntent.putExtra("android.intent.extra.TEXT","Hi, sweetie, I am enjoying a wonderful song \""+ sfile.getName()+ "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \""+ sfile.getName()+ "\" in search former and download it totally free. Mp3 Music download Link: https://market.android.com/details?id="+ context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// When no app can take the intent, a toast is shown instead.
			startActivity(Intent.createChooser(sendIntent, "Share via"));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
		}
	}

	final void editFile(File sfile) {
		// The file's path string, with no scheme, becomes the intent's data, and the editor
		// activity is named explicitly.
		Intent intent = new Intent(
		"android.intent.action.EDIT", Uri.parse(sfile + ""));
		intent.setClass(context,
		RingdroidEditActivity.class);
		startActivity(intent);
	}

	/**
	 * Removes every row with this path from the song, download and history providers, each matched
	 * on its own path column, then drops the entry at position from songIds.
	 */
	final void deleteSong(File sfile, int position) {
		try {
			String path = sfile.getAbsolutePath();
			context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath=?", new String[]{path});
		    context.getContentResolver().delete(DownloadedUris.baseUri, "fpath=?", new String[]{path});
		    context.getContentResolver().delete(HistoryUris.baseUri, "hp_fpath=?", new String[]{path});
		    songIds = Utils.removeIndex(songIds, position);
			// The file on disk is deleted, and the path cleared from the list store, only when it
			// exists and the delete box is ticked; any exception is printed and leaves earlier
			// deletions in place.
			if(sfile.exists() && deleteFileCheck.isChecked())
		    {
		    	boolean result = sfile.delete();
		    	Logger.logError("result", "result = "+result);
		    	Utils.deleteByPath(libraryHelper, path);
		    }

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Writes the values onto the file's MediaStore row and returns that row's Uri, or null
	private static Uri updateMediaUri(ContentResolver resolver, String filePath, ContentValues values){
		Uri uri = null;
		Cursor c = null;
		Uri newUri = null;
		try {
			uri = MediaStore.Audio.Media.getContentUriForPath(filePath);
			 c = resolver.query(MediaStore.Audio.Media.getContentUriForPath(filePath),
					new String[] {
					MediaStore.Audio.Media._ID,
					},
					MediaStore.Audio.Media.DATA + "=?",
					new String[] { filePath },
					null);
			// No row or several rows for the path give null, and nothing is updated.
			if (c.getCount() != 1){
				return null;
			}

			c.moveToFirst();

			int rowId = c.getInt(c
			.getColumnIndex(MediaStore.Audio.Media._ID));

			// The update must touch exactly one row; the returned Uri is the collection Uri plus
			// the id, so row 42 gives the collection Uri followed by "/42".
			if (1 == resolver.update(uri,values, MediaStore.Audio.Media._ID + "="
			+ rowId, null)) {
				newUri =  Uri.parse(uri.toString() + "/" + rowId);
				return newUri;
			} else {
				return null;
			}
		} catch (Exception e) {
			// After an exception the method falls through and returns newUri, which is still null.
			e.printStackTrace();
		} finally {
			// Runs on every exit, the early returns included, so the cursor is closed each time.
			if (null != c) {
				c.close();
			}

		}

		return newUri;
	}

	void addToPlaylist(String[] items, String fpath, Cursor c)
	{
		// items[0] is an index into groupNames written as text and items[1] is "true" or "false";
		// for example {"2", "true"} with groupNames[2] equal to "Road" adds the song to table
		// "aRoad".
		String name = groupNames[Integer.parseInt(items[0])];
		boolean add = Boolean.parseBoolean(items[1]);
		// "Favorites" is not a table; when ticked it sets m_favorite=1 on the song row.
		if(!name.equals("Favorites"))
		{
			String tableName = "a" + name;
			// With add false nothing is written, for a playlist or for Favorites.
			if(add)
			{
				// A playlist holds a path once: the song is inserted only if no row with the same
				// m_fpath exists.
				Cursor dupCheck = libraryHelper.query2(tableName, null, 
						"m_fpath=?",
						new String[] { fpath }, null);
				if(dupCheck != null)
				{
					if(dupCheck.getCount() <= 0)
					{
						ContentValues cv = new ContentValues();
						// m_sid takes column 0 of the song cursor, the column cacheSongIds reads;
						// the other values are copied by column name.
						cv.put("m_sid", c.getInt(0));
						cv.put("m_title", c.getString(c.getColumnIndex("m_title")));
						cv.put("m_album", c.getString(c.getColumnIndex("m_album")));
						cv.put("m_artist", c.getString(c.getColumnIndex("m_artist")));
						cv.put("r_duration", c.getInt( c.getColumnIndex("r_duration")));
						cv.put("m_fpath", c.getString(c.getColumnIndex("m_fpath")));
						cv.put("m_favorite", c.getInt(c.getColumnIndex("m_favorite")));
						libraryHelper.insert2(tableName, cv);
					}
					dupCheck.close();
				}
				else
				{
					// When the duplicate check returns no cursor, the song is inserted without the
					// check.
					ContentValues cv = new ContentValues();
					cv.put("m_sid", c.getInt(0));
					cv.put("m_title", c.getString(c.getColumnIndex("m_title")));
					cv.put("m_album", c.getString(c.getColumnIndex("m_album")));
					cv.put("m_artist", c.getString(c.getColumnIndex("m_artist")));
					cv.put("r_duration", c.getInt( c.getColumnIndex("r_duration")));
					cv.put("m_fpath", c.getString(c.getColumnIndex("m_fpath")));
					cv.put("m_favorite", c.getInt(c.getColumnIndex("m_favorite")));
					libraryHelper.insert2(tableName, cv);
				}
			}
		}
		else if(add)
		{
			ContentValues cv = new ContentValues();
			cv.put("m_favorite", 1);
			context.getContentResolver().update(AllSongUris.baseUri, cv,
					"m_fpath=?",
					new String[] { fpath });
		}
	}
}
