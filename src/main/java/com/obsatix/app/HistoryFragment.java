/*
 * Shows play history as a list, newest first, loaded by an asynchronous query on the history
 * provider sorted by timestamp. Tapping a row whose file exists opens a song menu, whose listeners
 * call back into this fragment to play, delete, set a system sound, share, edit or add to
 * playlists. A row whose file is missing gets only a delete entry. The package-private fields
 * songIds, playing, deleteFileCheck, selectedType and playlistNames carry state between that menu,
 * its dialogs and these methods. The fragment unbinds from the playback service on stop and closes
 * the adapter cursor and library store on destroy.
 */
package com.obsatix.app;

import android.app.AlertDialog;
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

import com.obsatix.app.util.Logger;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CustomListStore;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.search.tasks.Utils;

import java.io.File;

public class HistoryFragment extends ListFragment implements
        AdapterView.OnItemClickListener {
    Context context;
    /**
     * Created in onActivityCreated with no cursor; it shows no rows until its query handler's
     * result arrives.
     */
    SongListAdapter4 adapter = null;
    private final Cursor emptyCursor = null;
    /**
     * Set by the play connection when playback starts and reset there on failure; the delete
     * confirmation reads it to decide whether to broadcast about the current track.
     */
    boolean playing = false;
    /**
     * Song ids in list order, filled by loadSongIds and handed to the service as the play queue;
     * deleteFile passes the deleted position to removeIndex and keeps the returned array.
     */
    int[] songIds;
    /**
     * Checkbox from the most recent delete dialog; when it is ticked, deleteFile also removes the
     * file from storage.
     */
    CheckBox deleteFileCheck;
    /**
     * Ringtone type chosen in the picker: 0 ringtone, 1 notification, 2 alarm; reset to the
     * preselected 0 each time the picker opens.
     */
    int selectedType;

    /**
     * Store for the per-playlist tables, opened in onCreate and closed in onDestroy.
     */
    private CustomListStore libraryHelper;

    // Lets the dialog listeners reach the private playlist sync.
    static void syncToPlaylistStatic(HistoryFragment fragment, String[] parms,
                                     String path, Cursor cursor) {
        fragment.syncToPlaylist(parms, path, cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity is the context for dialogs, content resolver calls and toasts
        // throughout the fragment.
        context = getActivity();
        libraryHelper = new CustomListStore(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Give some text to display if there is no data.
        setEmptyText("No play history");

        getListView().setCacheColorHint(Color.TRANSPARENT);

        getListView().setOnItemClickListener(this);
        // Starts with a null cursor and empty from and to column arrays.
        adapter = new SongListAdapter4(this,
                context, emptyCursor, new String[]{}, new int[]{});
        setListAdapter(adapter);

        // Loads rows through the adapter's own query handler; if the adapter returns no handler,
        // nothing is queried and the list stays empty.
        queryHistory(adapter.getQueryHandler());
    }

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    /**
     * Reads the path and title from the tapped row, then picks a menu by whether the file exists
     * on disk.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, final int position,
                            long id) {
        try {

            Cursor cursor = (Cursor) adapter.getItem(position);
            final String filepath = cursor.getString(cursor
                    .getColumnIndex("hp_fpath"));
            final String songName = cursor.getString(cursor
                    .getColumnIndex("hp_songname"));
            final File mFile = new File(filepath);
            if (mFile.exists() && mFile.length() >= 0) {
                // The song menu keeps this row's cursor and position so that later dialogs and the
                // play connection can read the same row again.
                new AlertDialog.Builder(context).setTitle(songName)
                        .setItems(R.array.SONGS_MENU1, new SongMenuListener4(
                                this, position, mFile, songName, cursor,
                                filepath)).create().show();
            } else {
                // A missing file gets a one-item menu that only removes the stale history entry.
                new AlertDialog.Builder(context).setTitle(songName)
                        .setItems(new String[]{"delete"},
                                new DeleteHistoryListener(this, filepath))
                        .create().show();

            }

        } catch (Exception e) {
            // Any exception while reading the row or building a dialog is printed, and no menu is
            // shown.
            e.printStackTrace();
        }

    }

    /**
     * Uses token 0 and no cookie, and asks for all columns and rows sorted by hp_timestamp
     * descending, so the latest plays come first.
     */
    private void queryHistory(AsyncQueryHandler asyncHandler) {
        if (asyncHandler != null)
            asyncHandler.startQuery(0, null, HistoryUris.baseUri, null, null, null,
                    "hp_timestamp desc");

    }

    @Override
    public void onStop() {
        // Releases the playback service binding that the play menu item makes.
        PlaybackController.unbindFromService(context);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter holds the only cursor, so it is closed here, together with the library
        // store.
        if (adapter != null && adapter.getCursor() != null)
            adapter.getCursor().close();
        if (libraryHelper != null)
            libraryHelper.close();
    }

    /**
     * Copies the m_sid column of every row into songIds in cursor order; an empty cursor gives an
     * empty array. Afterwards the cursor sits past the last row, so a caller must move it before
     * reading a row.
     */
    public void loadSongIds(Cursor c) {
        songIds = new int[c.getCount()];
        int index = 0;
        if (c.moveToFirst()) {
            do {
                songIds[index] = c.getInt(c.getColumnIndex("m_sid"));
                index++;
            } while (c.moveToNext());
        }
    }

    /**
     * Flags the file's media store row as an alarm and as nothing else, then makes its content Uri
     * the system default alarm. When updateMediaUri gives null, the default stays as it was.
     */
    public void setAsAlarm(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, true);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        // A null Uri (file not in MediaStore, or update failed) leaves the default as it was and
        // the toast reports the failure.
        Uri newUri = updateMediaUri(context.getContentResolver(),
                file.getAbsolutePath(), values);
        if (newUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_ALARM, newUri);
        Toast.makeText(getActivity(), newUri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsAlarm, but only the ringtone flag is set and the default ringtone is
     * replaced.
     */
    public void setAsRingtone(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri newUri = updateMediaUri(context.getContentResolver(),
                file.getAbsolutePath(), values);
        if (newUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE, newUri);
        Toast.makeText(getActivity(), newUri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same steps as setAsAlarm, but only the notification flag is set and the default notification
     * sound is replaced.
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
        Uri newUri = updateMediaUri(context.getContentResolver(),
                file.getAbsolutePath(), values);
        if (newUri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_NOTIFICATION, newUri);
        Toast.makeText(getActivity(), newUri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends the file as an audio stream through a chooser, with a subject and a message that names
     * the file twice and links to the app by package name; if no app can take the intent, a toast
     * says so.
     */
    final void shareFile(File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "A great Music download tool");
        // If adding the stream or text fails, the error is printed and the chooser still opens
        // with whatever extras were added.
        try {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            shareIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "Hi, sweetie, I am enjoying a wonderful song \""
                                    + file.getName()
                                    + "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \""
                                    + file.getName()
                                    + "\" in search former and download it totally free. Mp3 Music download Link: https://market.android.com/details?id="
                                    + context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Unable to share",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the editor activity explicitly, with an EDIT action whose data is the file's path
     * parsed as a Uri.
     */
    final void editFile(File file) {
        final String action = "android.intent.action.EDIT";
        Intent intent = new Intent(action, Uri.parse("" + file));
        intent.setClass(context, RingdroidEditActivity.class);
        startActivity(intent);
    }

    /**
     * Removes every row with this path from the all-songs, downloaded and history tables, then
     * updates songIds, and only then, if the dialog checkbox is ticked, deletes the file and its
     * library entries. An exception at any step is printed and skips the steps after it.
     */
    final void deleteFile(File file, final int position) {
        try {
            final String filepath = file.getAbsolutePath();
            context.getContentResolver().delete(AllSongUris.baseUri,
                    "m_fpath=?",
                    new String[]{filepath});
            context.getContentResolver().delete(DownloadedUris.baseUri,
                    "fpath=?",
                    new String[]{filepath});
            context.getContentResolver().delete(HistoryUris.baseUri,
                    "hp_fpath=?",
                    new String[]{filepath});
            songIds = Utils.removeIndex(songIds, position);
            // With the checkbox unticked, only the database rows go and the file stays on storage.
            if (file.exists() && deleteFileCheck.isChecked()) {
                boolean result = file.delete();
                Logger.logError("result", "result = " + result);
                Utils.deleteByPath(libraryHelper, filepath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds the single media store audio row whose data column equals path and applies values to
     * it by id. On success it returns the base Uri plus "/" plus the id, for example base/42. Zero
     * or several matches, an update count other than one, or any exception give null; the cursor
     * is closed in every case.
     */
    private static Uri updateMediaUri(ContentResolver resolver,
                                           String path, ContentValues values) {
        Cursor cursor = null;
        Uri uri = null;
        try {
            Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
            cursor = resolver
                    .query(MediaStore.Audio.Media.getContentUriForPath(path),
                            new String[]{MediaStore.MediaColumns._ID},
                            MediaStore.MediaColumns.DATA + "=?",
                            new String[]{path}, null);

            // Two rows for one path are treated like none, so no row is changed.
            if (cursor.getCount() != 1)
                return null;
            cursor.moveToFirst();
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            if (1 != resolver.update(base, values, MediaStore.MediaColumns._ID + "="
                    + id, null))
                return null;
            uri = Uri.parse(base.toString() + "/" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return uri;
    }

    /**
     * Filled by the song menu just before it shows the playlist picker; syncToPlaylist looks names
     * up here by the dialog's row index.
     */
    String[] playlistNames;

    // parms holds "<playlist index>,<checked>" as collected by the multi-choice dialog.
    private void syncToPlaylist(String[] parms, String path, Cursor cursor) {
        // For example, parms {"2","true"} with names [Favorites, Rock, Jazz] selects Jazz,
        // checked.
        String playlist = playlistNames[Integer.parseInt(parms[0])];
        boolean checked = Boolean.parseBoolean(parms[1]);
        // Favorites has no table of its own; it is handled in the last branch by updating provider
        // rows.
        if (!playlist.equals("Favorites")) {

            // Each other playlist lives in a table named "a" plus the playlist name, so Rock
            // becomes aRock.
            String tableName = "a" + playlist;
            // Unticked choices do nothing here, so unticking does not remove a song from a
            // playlist table.
            if (checked) {
                Cursor existCursor = libraryHelper
                        .query2(tableName, null, "m_fpath=?", new String[]{path},
                                null);
                // If a row with the same m_fpath already exists, nothing is inserted; if the query
                // returns null, the song is inserted without that check.
                if (existCursor != null) {
                    if (existCursor.getCount() <= 0) {
                        ContentValues values = new ContentValues();
                        // Values come from the history row under the cursor, which the confirm
                        // listener moved to the tapped position.
                        values.put("m_sid",
                                cursor.getInt(cursor
                                        .getColumnIndex("m_sid")));
                        values.put("m_title",
                                cursor.getString(cursor
                                        .getColumnIndex("hp_songname")));
                        values.put("m_album",
                                cursor.getString(cursor
                                        .getColumnIndex("hp_album")));
                        values.put("m_artist",
                                cursor.getString(cursor
                                        .getColumnIndex("hp_atist")));
                        values.put(
                                "r_duration",
                                cursor.getInt(cursor
                                        .getColumnIndex("hp_timestamp")));
                        values.put(
                                "m_fpath",
                                cursor.getString(cursor
                                        .getColumnIndex("hp_fpath")));

                        libraryHelper.insert2(tableName, values);
                    }
                    existCursor.close();
                } else
                {
                    ContentValues values = new ContentValues();
                    values.put("m_sid",
                            cursor.getInt(cursor.getColumnIndex("m_sid")));
                    values.put("m_title",
                            cursor.getString(cursor
                                    .getColumnIndex("hp_songname")));
                    values.put("m_album",
                            cursor.getString(cursor.getColumnIndex("hp_album")));
                    values.put("m_artist",
                            cursor.getString(cursor.getColumnIndex("hp_atist")));
                    values.put(
                            "r_duration",
                            cursor.getInt(cursor.getColumnIndex("hp_timestamp")));
                    values.put(
                            "m_fpath",
                            cursor.getString(cursor
                                    .getColumnIndex("hp_fpath")));
                    libraryHelper.insert2(tableName, values);
                }

            }

        } else if (checked) {
            // Ticking Favorites sets m_favorite to 1 on the all-songs row for this path, then
            // writes an empty hp_lyricurl on the matching history rows.
            ContentValues values = new ContentValues();
            values.put("m_favorite", 1);
            context.getContentResolver().update(AllSongUris.baseUri, values,
                    "m_fpath=?", new String[]{path});
            // Cleared so that the history update writes only hp_lyricurl.
            values.clear();
            values.put("hp_lyricurl", "");
            context.getContentResolver().update(HistoryUris.baseUri, values,
                    "hp_fpath=?", new String[]{path});
        }
    }

}
