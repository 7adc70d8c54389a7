/*
 * Shows one stored song list and runs the actions offered for each song. onCreate registers the
 * scan receiver, opens the list store and starts a background HandlerThread whose QueryHandler
 * runs queries; onActivityCreated builds the adapter and its AdapterUpdateHandler, then sends the
 * first query, whose reply goes to that handler. Tapping a row opens SongMenuListener2's menu, or
 * a one-item delete menu when the file is gone, and the menu's dialog listeners call back into the
 * ringtone, share, edit, delete and playlist methods here. The thread, its handler and songIds are
 * static, so all instances share them.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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

public class SongListFragment3 extends ListFragment implements AdapterView.OnItemClickListener{
    
    /**
     * Set to the host activity in onCreate; dialogs, toasts and resolver calls all go through it,
     * so it is null before then.
     */
    Context context;
    /**
     * Table in the list store that this screen shows; it is queried, deleted from and updated
     * under this name.
     */
    String listName;
    /**
     * Assigned each time the menu inflates the delete dialog; deleteFile reads it, so deleteFile
     * must run only after that dialog has been built.
     */
    CheckBox deleteFileCheck;
    CustomListStore database;
    /**
     * Filled by the playlist menu item just before its dialog opens; indices recorded by the check
     * listener point into this array, with Favorites at 0.
     */
    String[] playlistNames;
    /**
     * 0 means ringtone, 1 notification and 2 alarm; the menu resets it to 0 each time the picker
     * opens.
     */
    int ringtoneType;
    /**
     * The static thread fields are replaced by each onCreate, so they always hold the newest
     * instance's thread and handler.
     */
    public static Handler queryHandler;
    public static HandlerThread asyncThread;
    public static Looper asyncLooper;
    /**
     * Target for query replies; queryAsync copies it into the request, so it must be set before
     * the first query is sent.
     */
    public AdapterUpdateHandler callback;
    /**
     * Play list handed to the playback service; deleteFile removes the deleted row's position so
     * that indices stay aligned with list positions.
     */
    static int[] songIds;
    /**
     * Null until onActivityCreated, which is why the scan receiver and onDestroy test it.
     */
    SongCursorAdapter2 adapter = null;
    /**
     * Set only by a successful play request from this screen; the delete listener checks it before
     * broadcasting about the playing song.
     */
    boolean playbackStarted = false;
    
    /**
     * The list name travels in the arguments bundle, so it is still there when the system
     * recreates the fragment.
     */
    public static SongListFragment3 newInstance(String listname){
        SongListFragment3 f = new SongListFragment3();

        Bundle bundle = new Bundle();
        bundle.putString("listname",listname);
        f.setArguments(bundle);

        return f;
      }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("scan_prepare_or_complete");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the matching
        // unregister is in onDestroy.
        context.registerReceiver(scanReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        database = new CustomListStore(context);
        
        // Each instance starts its own thread, and queryAsync posts to whichever handler the
        // static field holds at that time.
        asyncThread = new HandlerThread("asyn");
        asyncThread.start();
        asyncLooper = asyncThread.getLooper();
        queryHandler = new QueryHandler(this, asyncLooper);
        
        // Without arguments listName stays null and the first query is made with a null table.
        if(getArguments() !=null ){
            listName = getArguments().getString("listname");
        }
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // The adapter is built without a cursor and with empty from/to arrays; rows appear only
        // once the background query replies through callback.
        adapter =
			new SongCursorAdapter2(context, new String[] {},
					new int[] {});
        // The reply handler wraps this adapter, so it must come after the adapter and before
        // queryAsync reads callback.
        callback = new AdapterUpdateHandler(adapter);
		setListAdapter(adapter);
        // Loads the whole list with the newest m_sid first.
        queryAsync(listName, "m_sid DESC");
        
	}

	@Override
    public void onResume() {
        Logger.logInfo("", "iii");
        super.onResume();
        
    }
    /**
     * Posts a whole-table query to the background QueryHandler; null columns, selection and
     * arguments ask for every column of every row, and the result returns in the same request
     * object through callback.
     */
    private void queryAsync(String table, String sortOrder) {
        Message msg = new Message();
        QueryRequest request = new QueryRequest();
        request.table = table;
        request.columns = null;
        request.selection = null;
        request.selectionArgs = null;
        request.sortOrder = sortOrder;
        msg.arg1 = 0;
        request.replyHandler = callback;
        msg.obj = request;
        queryHandler.sendMessage(msg);
    }
    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
            try {
            	// CursorAdapter.getItem returns the adapter's own cursor moved to this position;
            	// the menu keeps that shared cursor, and the playlist confirm moves it back before
            	// reading.
            	Cursor listCursor = (Cursor) adapter.getItem(position);
                String filePath = listCursor.getString(listCursor.getColumnIndex("m_fpath"));
                String songName = listCursor.getString(listCursor.getColumnIndex("m_title"));
                File file = new File(filePath);
                // The full menu is offered only for a file that still exists on disk; otherwise
                // the only choice left is dropping the stale row.
                if (file.exists()&&file.length()>=0) {
                    new AlertDialog.Builder(context)
                    .setTitle(songName)
                    .setItems(R.array.SONGS_MENU1, new SongMenuListener2(this, position, file, songName, listCursor, filePath))
                    .create().show();
                } else{
                    new AlertDialog.Builder(context)
                    .setTitle(songName)
                    .setItems(new String[] {"delete"}, new MissingFileListener(this, file))
                    .create().show();
                }
            } catch (Exception e) { 
                e.printStackTrace();
            }
            
    }
    
    /**
     * The service binding is dropped on every stop; the next play request from the menu binds
     * again.
     */
    @Override
    public void onStop() {
        PlaybackController.unbindFromService(context);
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(scanReceiver);
        // The static thread is this screen's own only while no newer screen has replaced it.
        if (((QueryHandler) queryHandler).fragment == this)
            asyncThread.quit();
        // The adapter's cursor is closed here, after which the receiver and menus must not read
        // it.
        if (adapter!=null&&adapter.getCursor()!=null)
            adapter.getCursor().close();
        if (database!=null) {
            database.close();
        }
    }
    /**
     * Flags the file's MediaStore row as an alarm sound only and makes it the default alarm; this
     * works only when updateMediaUri finds exactly one existing row for the path.
     */
    public void setAsAlarm(File saveFilePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, saveFilePath.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, saveFilePath.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = context.getContentResolver();
        Uri ringUri = updateMediaUri(resolver, saveFilePath.getAbsolutePath(), values);
        // If the MediaStore row was not found or not updated, ringUri is null and the default stays.
        if (ringUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, ringUri);
        // The toast reports success or "File error" from the same null check that guards the
        // default change.
        Toast.makeText(getActivity(), ringUri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();

    }

    /**
     * Same steps as setAsAlarm, but only IS_RINGTONE is true and the phone's default ringtone is
     * changed.
     */
    public void setAsRingtone(File saveFilePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, saveFilePath.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, saveFilePath.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = context.getContentResolver();
        Uri ringUri = updateMediaUri(resolver, saveFilePath.getAbsolutePath(), values);
        if (ringUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, ringUri);
        Toast.makeText(getActivity(), ringUri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsAlarm, but only IS_NOTIFICATION is true and the default notification
     * sound is changed.
     */
    public void setAsNotification(File saveFilePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, saveFilePath.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, saveFilePath.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");

        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        ContentResolver resolver = context.getContentResolver();
        Uri ringUri = updateMediaUri(resolver, saveFilePath.getAbsolutePath(), values);
        if (ringUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, ringUri);
        Toast.makeText(getActivity(), ringUri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();

    }
    
    final void shareFile(File saveFilePath) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "A great Music download tool");
        try {
            intent.putExtra(android.content.Intent.EXTRA_STREAM,
                    Uri.fromFile(saveFilePath));
            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                    "Hi, sweetie, I am enjoying a wonderful song \"" + saveFilePath.getName()
                            + "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \""
                            + saveFilePath.getName()
                            + "\" in search former and download it totally free. Mp3 Music download Link: https://market.android.com/details?id="
                            + context.getPackageName());
        } catch (final Exception e) {
            // A failure while adding the extras is printed and the share still goes ahead with
            // whatever extras were added.
            e.printStackTrace();
        }
        try {
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
        }
    }
    final void editFile(File saveFilePath) {
        // The data is the file's path parsed as a Uri; for example "/sdcard/a.mp3" gives a Uri
        // whose path is that string.
        final Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("" + saveFilePath));
        intent.setClass(context, RingdroidEditActivity.class);
        startActivity(intent);
    }

    /**
     * Always removes the song from this list's table and drops its position from songIds; the file
     * itself and its rows in the other stores are removed only when it exists and the dialog's
     * checkbox is ticked.
     */
    void deleteFile(File saveFilePath, int position) {
        try {                
            String filePath = saveFilePath.getAbsolutePath();
            database.delete2(listName, "m_fpath=?", new String[] {filePath});
            // removeIndex gets the same position as the list row, so songIds must be in the same
            // order as the rows for the right id to go.
            songIds = Utils.removeIndex(songIds, position);            
            
            if (saveFilePath.exists() && deleteFileCheck.isChecked()) {
                // Each store keys the path by its own column: m_fpath, fpath and hp_fpath.
                Utils.deleteByPath(database, filePath);
                context.getContentResolver().delete(AllSongUris.baseUri,"m_fpath=?",new String[]{filePath});
                context.getContentResolver().delete(DownloadedUris.baseUri,"fpath=?",new String[]{filePath});
                context.getContentResolver().delete(HistoryUris.baseUri,"hp_fpath=?",new String[]{filePath});
                // The result of File.delete is only logged, so a failed delete still leaves all
                // the rows removed.
                Logger.logError("result", "result = " + saveFilePath.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }       
    }

    /**
     * Finds the MediaStore row whose DATA equals path, applies values to it, and returns the base
     * Uri with the row id appended. For example, row 42 gives the base followed by "/42". It
     * returns null when zero or several rows match, when the update does not change exactly one
     * row, or on any exception.
     */
    private static Uri updateMediaUri(ContentResolver resolver, String path, ContentValues values) {
        Uri uri = null;
        Cursor cursor = null;
        try {
            uri = MediaStore.Audio.Media.getContentUriForPath(path);
            cursor = resolver.query(MediaStore.Audio.Media.getContentUriForPath(path),
                    new String[]{ MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
            // A null cursor fails here and is caught, which also ends in a null return.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                int rowId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The update is limited to the _ID just read, so only that row changes.
                int row = resolver.update(uri, values, MediaStore.MediaColumns._ID + "=" + rowId, null);
                if (1 == row) {
                    return Uri.parse(uri.toString() + '/' + rowId);
                }
            } 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }
    
    /**
     * Applies one recorded toggle, split into an index and "true" or "false". A name other than
     * Favorites maps to a table named "a" plus the name, and a ticked entry inserts the song there
     * unless a row with the same m_fpath exists; an unticked entry changes nothing for any
     * playlist. Example: names {"Favorites","Rock"} with {"1","true"} adds the song to "aRock".
     */
    void addToPlaylists(String[] infos, String filePath, Cursor listCursor) {
        String plName = playlistNames[Integer.parseInt(infos[0])];
        boolean selected = Boolean.parseBoolean(infos[1]);
        if (!plName.equals("Favorites")) {
            plName = "a" + plName;
            if (selected) {
                // When query2 returns null, the song is inserted without the duplicate check.
                Cursor isInPl = database.query2(plName, null, "m_fpath=?", new String[] {filePath}, null);
                if (isInPl != null) {
                    if(isInPl.getCount() <= 0) {
                        ContentValues values = new ContentValues();
                            // m_sid is taken from column 1 by position while the other fields are
                            // read by name, so column 1 of the list table must hold the song id.
                            values.put("m_sid", listCursor.getInt(1));
                            values.put("m_title", listCursor.getString(listCursor.getColumnIndex("m_title")));
                            values.put("m_album", listCursor.getString(listCursor.getColumnIndex("m_album")));
                            values.put("m_artist", listCursor.getString(listCursor.getColumnIndex("m_artist")));
                            values.put("r_duration", listCursor.getInt(listCursor.getColumnIndex("r_duration")));
                            values.put("m_fpath", listCursor.getString(listCursor.getColumnIndex("m_fpath")));
                        database.insert2(plName, values);
                    }
                    isInPl.close();
                } else {
                    ContentValues values = new ContentValues();
                        values.put("m_sid", listCursor.getInt(1));
                        values.put("m_title", listCursor.getString(listCursor.getColumnIndex("m_title")));
                        values.put("m_album", listCursor.getString(listCursor.getColumnIndex("m_album")));
                        values.put("m_artist", listCursor.getString(listCursor.getColumnIndex("m_artist")));
                        values.put("r_duration", listCursor.getInt(listCursor.getColumnIndex("r_duration")));
                        values.put("m_fpath", listCursor.getString(listCursor.getColumnIndex("m_fpath")));
                    database.insert2(plName, values);
                }
            }
        } else if (selected) { /*Favorites*/
            // Favorites is a flag, not a table: a ticked Favorites sets m_favorite to 1 both in the
            // all-songs store and in this list.
            ContentValues values = new ContentValues();
                values.put("m_favorite", 1);
                context.getContentResolver().update(AllSongUris.baseUri, values, "m_fpath=?", new String[]{filePath});
                values.clear();
                values.put("m_favorite", 1);
            database.update2(listName,values, "m_fpath=?", new String[]{filePath});
        }
    }
    
    /**
     * A field initializer creates it while the fragment is constructed, so it exists before
     * onCreate registers it.
     */
    final BroadcastReceiver scanReceiver = new ScanReceiver(this);
    
    
}
