/*
 * Shows the song library as a multi-choice list, loaded asynchronously through the adapter's query
 * handler in descending _id order, and opens a per-song action dialog on tap. The
 * SongMenuListener5 built for each tap calls back into this fragment for deletion, sharing,
 * editing, ringtone, alarm and notification assignment and playlist adds. Those listeners write
 * state such as songIds, playlistNames and deleteCheckBox, and the methods here read it. songIds
 * follows the adapter cursor's row order, which lets a list position double as a queue index.
 * SongListReceiver rebuilds it on the broadcasts registered in onCreate and unregistered in
 * onDestroy.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.Toast;

import com.obsatix.search.tasks.Utils;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.Logger;

import java.io.File;

public class SongListFragment5 extends ListFragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Created in onActivityCreated and null before that, which is why SongListReceiver and
	 * onDestroy both check it.
	 */
	SongListAdapter3 adapter = null;
	/**
	 * Playlist table store. addToPlaylist uses it for the per-playlist tables, and deleteFile uses
	 * it when the file itself is removed.
	 */
	private CustomListStore database;
	/**
	 * Filled by SongMenuListener5 before the playlist dialog opens. addToPlaylist turns a checked
	 * index back into a name through it, so both must use the same order.
	 */
	String[] playlistNames;
    /**
     * Always null, so the adapter is constructed without a cursor.
     */
    private final Cursor cursor = null;
    /**
     * Set by PlaySongConnection around a playIndex call and cleared again when that call returns a
     * negative result.
     */
    boolean playRequested = false;
	/**
	 * Song _id values in the adapter cursor's order. For example, rows with ids 9, 7 and 4 give
	 * {9, 7, 4}, so index 1 is the second list row. The array is handed to the playback service as
	 * its queue.
	 */
	int[] songIds;
	/**
	 * The hosting activity, captured in onCreate. The methods here and the listeners use it for
	 * the content resolver, dialogs and receiver registration, so none of them may run before
	 * onCreate.
	 */
	Context context;

	final BroadcastReceiver refreshReceiver = new SongListReceiver(this);
	
	/**
	 * Set by SongMenuListener5 from the delete dialog's layout. deleteFile reads it to decide
	 * whether the file on disk is removed as well.
	 */
	CheckBox  deleteCheckBox;
	int lastPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActivity() is non-null here because a fragment is attached before its onCreate runs.
		context = getActivity();
		
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("scan_prepare_or_complete");
		intentFilter.addAction("download_complete");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. Both actions only lead to a
		// rebuild of songIds.
		context.registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		database = new CustomListStore(context);
	}
	
	public static SongListFragment5 newInstance(){
		return new SongListFragment5();
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText("No Songs");
        getListView().setOnItemClickListener(this);
        // Child focus is turned off so row taps reach onItemClick.
        getListView().setItemsCanFocus(false);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setSelector(R.drawable.list_selector);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // The adapter is built before the query so that its query handler exists; that handler
        // then loads the rows.
        adapter = new SongListAdapter3(this, context, cursor, new String[0], new int[0]);
        setListAdapter(adapter);
        queryLibrary(adapter.getQueryHandler());
        
    }
    
    @Override
    public void onResume(){
    	Logger.logInfo("", "iii");
    	super.onResume();
    }
    
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		try{
        // The item is cast to a Cursor and read at its current row, giving the path and title of
        // the tapped song.
        Cursor c = (Cursor)adapter.getItem(position);
        String path = c.getString(c.getColumnIndex("m_fpath"));
        String name = c.getString(c.getColumnIndex("m_title"));
        File file = new File(path);
        // A song whose file no longer exists gets a one-item dialog that can only remove its
        // library row; otherwise the full SONGS_MENU is shown.
        if(!file.exists() || file.length()<0L)
        	new AlertDialog.Builder(context).setTitle(name)
        		.setItems(new String[]{"delete"}, new DeleteSongListener(this, path))
        		.create().show();
        else
        	new AlertDialog.Builder(context).setTitle(name)
        		.setItems(R.array.SONGS_MENU, new SongMenuListener5(this, position, file, name, c, path))
        		.create().show();
		}catch(Exception e){
			// Any failure is only printed, and no dialog opens.
			e.printStackTrace();
		}
    }
    
    /**
     * Queries every column of all library rows, newest _id first, through the given handler. The
     * result arrives in that handler's callback, and a null handler means no query at all.
     */
    private void queryLibrary(AsyncQueryHandler queryHandler) {

        if (queryHandler != null) {
            // Kick off the initial song query (async)
            queryHandler.startQuery(0, null, AllSongUris.baseUri, null, null, null, "_id desc");
        }
    }
    
    @Override
    public void onStop(){
    	// Releases the binding that playing a song from the menu creates; this runs each time the
    	// fragment stops.
    	PlaybackController.unbindFromService(context);
    	super.onStop();
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    	// Pairs with the registration in onCreate. The adapter's cursor, if one is set, is closed
    	// after that.
    	context.unregisterReceiver(refreshReceiver);
    	if(adapter != null && adapter.getCursor() != null)
    		adapter.getCursor().close();
    }
    
    public void loadSongIds(Cursor c){
    	// The array is sized from getCount, so an empty cursor yields a zero-length array. The
    	// loop moves the shared adapter cursor and leaves it after the last row.
    	songIds = new int[c.getCount()];
        int count = 0;
        if (c.moveToFirst()) {
        	  do {
        	    songIds[count++] = c.getInt(c.getColumnIndex("_id"));
        	  } while (c.moveToNext());
        }
    }
    
	/**
	 * Flags the file's MediaStore row as an alarm only (not music, ringtone or notification), then
	 * makes it the default alarm sound.
	 */
	public void setAsAlarm(File f) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, f.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, true);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// If no single media row matches the path, the uri is null: the default alarm stays and
		// the toast reports the failure.
		Uri uri = updateMediaUri(context.getContentResolver(),
				f.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_ALARM, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works like setAsAlarm, but flags the row as a ringtone and sets the default ringtone once
	 * the row is updated.
	 */
	public void setAsRingtone(File f) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, f.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateMediaUri(context.getContentResolver(), 
				f.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_RINGTONE, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Works like setAsAlarm, but flags the row as a notification sound and sets the default
	 * notification once the row is updated.
	 */
	public void setAsNotification(File f) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
		values.put(MediaStore.MediaColumns.TITLE, f.getName());
		values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		Uri uri = updateMediaUri(context.getContentResolver(), 
				f.getAbsolutePath(), values);
		if (uri != null)
			RingtoneManager.setActualDefaultRingtoneUri(context,
				RingtoneManager.TYPE_NOTIFICATION, uri);
		Toast.makeText(getActivity(), uri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();
	}

    final void shareFile(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
        try {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            intent.putExtra(Intent.EXTRA_TEXT,
                    "Hi, sweetie, I am enjoying a wonderful song \"" + file.getName() +
                    "\" from MP3 Music Download, an excellent tool worth a shot! "
                    + "You won't be disappointed after using it!"
                    + " Download Mp3 Music download and Search \""+file.getName()
                    +"\" in search former and download it totally free."
                    + " Mp3 Music download Link: https://market.android.com/details?id=" +
                    context.getPackageName());

        } catch (Exception e) {
            // A failure while adding the extras is only printed, and the chooser still opens with
            // whatever extras were set.
            e.printStackTrace();
        }
        // When no app can take ACTION_SEND, the chooser cannot start and a toast reports it.
        try {
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Unable to share",
                    Toast.LENGTH_SHORT).show();
        }
    }

    final void editFile(File file) {
        // The file's path string becomes the URI as it is; for example, /sdcard/a.mp3 parses to a
        // URI with that path and no scheme. setClass then sends the intent to
        // RingdroidEditActivity explicitly.
        Intent intent_1 = new Intent(Intent.ACTION_EDIT, Uri.parse("" + file));
        intent_1.setClass(context, RingdroidEditActivity.class);
        startActivity(intent_1);

    }
    
    /**
     * Removes the song's rows from three providers, each matched on its own path column, then
     * passes songIds and the position to Utils.removeIndex. This keeps songIds in step with the
     * list rows that remain.
     */
    final void deleteFile(File file, int position){
    	try{
			String path = file.getAbsolutePath();
			context.getContentResolver().delete(AllSongUris.baseUri,
					"m_fpath=?", new String[] { path });
			context.getContentResolver().delete(DownloadedUris.baseUri,
					"fpath=?", new String[] { path });
			context.getContentResolver().delete(HistoryUris.baseUri,
					"hp_fpath=?", new String[] { path });
			songIds = Utils.removeIndex(songIds, position);
			// The file on disk is removed only when it exists and the delete dialog's checkbox is
			// ticked. deleteCheckBox must be set by the menu listener first; otherwise the
			// exception is caught below after the provider rows are already gone.
			if (file.exists() && deleteCheckBox.isChecked()) {
				boolean result = file.delete();
				Logger.logError("result", "result = " + result);
				// Runs whether or not file.delete() succeeded; that result is only logged.
				Utils.deleteByPath(database, path);
			}
    	}catch(Exception e){
    		e.printStackTrace();
    	}

    }
    
	/**
	 * Finds the MediaStore row whose DATA equals the path, updates it with values and returns its
	 * item URI; for example, row 42 gives the audio content URI plus /42. Zero or several matches,
	 * an update count other than 1, or any exception give null. The cursor is closed in every
	 * case.
	 */
	private static Uri updateMediaUri(ContentResolver cr, String path,
			ContentValues values) {
		Cursor cursor = null;
		try {
			// getContentUriForPath chooses the internal or the external audio table from the path.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
			cursor = cr.query(uri, new String[] { MediaStore.MediaColumns._ID },
					MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				int rowId = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				int num = cr.update(uri, values,
						MediaStore.MediaColumns._ID + "=" + rowId, null);
				if (1 == num) {
					return Uri.parse(uri.toString() + "/" + rowId);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

    /**
     * choice holds the checked index and the checked state as strings. For example, {"2", "true"}
     * with names {Favorites, Rock, Jazz} adds the song to table aJazz. An unchecked choice changes
     * nothing, Favorites included, because its unchecked case falls into the else branch and stops
     * at the isChecked test.
     */
    void addToPlaylist(String[] choice, String path, Cursor cursor){
    	int nameIndex = Integer.parseInt(choice[0]);
    	String name = playlistNames[nameIndex];
    	boolean isChecked = Boolean.parseBoolean(choice[1]);
    	// The "Favorites" entry is not a table. When ticked it sets the m_favorite flag on the
    	// song row instead.
    	if((name.equals("Favorites")) && isChecked){
    		//update database
			ContentValues values = new ContentValues();
			values.put("m_favorite", 1);
			context.getContentResolver().update(AllSongUris.baseUri, values, 
			        "m_fpath=?", new String[]{path});
    	}
    	else{
			// Each playlist is its own table named "a" plus the playlist name, so Rock is stored
			// in aRock.
			String tableName = "a" + name;
			if (isChecked) {
				// The path is looked up first so that a playlist never gets the same path twice.
				// When the query returns null, the row is inserted without that check.
				Cursor c = database.query2(tableName, null,
						"m_fpath=?", new String[] { path },
						null);
				if (c != null){
					if (c.getCount() > 0) {
						//song exists in playlist, do nothing
					} else {
						ContentValues values = new ContentValues();
						// m_sid comes from column 0 of the passed cursor, which must still sit on
						// the chosen song's row.
						values.put("m_sid", cursor.getInt(0));
						values.put("m_title", 
								cursor.getString(cursor.getColumnIndex("m_title")));
						values.put("m_artist", 
								cursor.getString(cursor.getColumnIndex("m_artist")));
						values.put("m_album", 
								cursor.getString(cursor.getColumnIndex("m_album")));
						values.put("r_duration", 
								cursor.getInt(cursor.getColumnIndex("r_duration")));
						values.put("m_fpath", 
								cursor.getString(cursor.getColumnIndex("m_fpath")));
						values.put("m_favorite", 
								cursor.getInt(cursor.getColumnIndex("m_favorite")));
						database.insert2(tableName, values);
					}
					c.close();
				}
				else{
					ContentValues values = new ContentValues();
					values.put("m_sid", cursor.getInt(0));
					values.put("m_title", 
							cursor.getString(cursor.getColumnIndex("m_title")));
					values.put("m_album", 
							cursor.getString(cursor.getColumnIndex("m_album")));
					values.put("m_artist", 
							cursor.getString(cursor.getColumnIndex("m_artist")));
					values.put("r_duration", 
							cursor.getInt(cursor.getColumnIndex("r_duration")));
					values.put("m_fpath", 
							cursor.getString(cursor.getColumnIndex("m_fpath")));
					values.put("m_favorite", 
							cursor.getInt(cursor.getColumnIndex("m_favorite")));
					database.insert2(tableName, values);
				}
			}
    	}
    }
	

}
