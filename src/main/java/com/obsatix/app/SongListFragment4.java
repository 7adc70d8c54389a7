/*
 * Lists downloaded songs from the downloaded-songs provider, highest _id first, and turns a tap on
 * a row into a per-song menu. The list fills asynchronously: onActivityCreated builds the adapter
 * with no cursor, then starts a query through the handler the adapter supplies. The menu and
 * dialog listeners reach back through package-private fields (context, adapter, playOrder,
 * fileReady, ringtoneType, playlistNames, deleteCheckBox). They call this fragment's methods to
 * delete, set as ringtone, notification or alarm, share, edit or add to playlists. Each stop
 * unbinds from the playback service.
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
import android.database.DataSetObserver;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class SongListFragment4 extends ListFragment implements AdapterView.OnItemClickListener {
    SongCursorAdapter3 adapter = null;
    Context context;
    Cursor cursor = null;
    /**
     * Set by the player connection: true after playIndex succeeds, false when it fails. The delete
     * confirmation checks it before telling the player its current file is being removed.
     */
    boolean fileReady = false;
    /**
     * Custom-list store opened in onCreate and closed in onDestroy. It holds the per-playlist
     * tables used by updatePlaylists and deleteSong.
     */
    private CustomListStore libraryManager;
    DataSetObserver dataObserver;
    /**
     * Order handed to the playback service before playIndex is called with a list position.
     * deleteSong drops the deleted position from it.
     */
    int[] playOrder;
    /**
     * Names shown in the add-to-playlist dialog, with Favorites first. updatePlaylists maps a
     * selected index back to a name through this array.
     */
    String[] playlistNames;
    /**
     * Picker choice: 0 ringtone, 1 notification, 2 alarm. It is reset to 0 each time the picker
     * opens and changed by its item clicks.
     */
    int ringtoneType;
    /**
     * Checkbox from the latest delete dialog. When it is ticked, deleteSong also removes the file
     * from storage.
     */
    CheckBox deleteCheckBox;

    public static Fragment newInstance() {
        return new SongListFragment4();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the host activity. Menu listeners use it for dialogs, content resolver calls
        // and intents.
        context = getActivity();
        libraryManager = new CustomListStore(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logInfo("", "iii");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No Downloaded Music");
        getListView().setOnItemClickListener(this);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The adapter starts with a null cursor and empty column mappings; rows only arrive once
        // the query below completes.
        adapter = new SongCursorAdapter3(this, context, cursor, new String[0], new int[0]);
        setListAdapter(adapter);
        querySongs(adapter.getQueryHandler());
    }

    private void querySongs(AsyncQueryHandler queryHandler) {
        if (queryHandler != null) {
            // Token 0 and a null cookie. With no projection or selection, every column of every
            // downloaded row is returned, sorted by descending _id.
            queryHandler.startQuery(0, null, DownloadedUris.baseUri, null, null, null, "_id desc");
        }
    }

    @Override
    public void onResume() {
        Logger.logInfo("", "iii");
        super.onResume();
    }

    @Override
    public void onStop() {
        // Pairs with the bind made when Play is chosen in the song menu.
        PlaybackController.unbindFromService(context);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the query result held by the adapter before the fragment goes away.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        if (cursor != null) {
            cursor.unregisterDataSetObserver(dataObserver);
            cursor.close();
            cursor = null;
        }
        if (libraryManager != null) {
            libraryManager.close();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            // The clicked item is read as a cursor on the tapped row. That same cursor is handed
            // to the menu, which later copies playlist columns from it.
            Cursor c = (Cursor) adapter.getItem(position);
            String path = c.getString(c.getColumnIndex("fpath"));
            String title = c.getString(c.getColumnIndex("songname"));
            File file = new File(path);
            // Since length() is 0 or more, the choice rests on exists(). An existing file gets the
            // full song menu; a missing one gets only a delete item that drops its database row.
            if (file.exists() && file.length() >= 0) {
                new AlertDialog.Builder(context).setTitle(title).setItems(R.array.SONGS_MENU1, new SongMenuClickListener(this, position, file, title, c, path)).create().show();
            } else {
                new AlertDialog.Builder(context).setTitle(title).setItems(new String[]{"delete"}, new DeleteSongClickListener(this, path)).create().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the file in MediaStore as an alarm sound only, and makes it the default alarm if
     * exactly one row was updated. The three setAs methods differ only in which is_* flag is true
     * and which default they set.
     */
    public void setAsAlarm(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        // The update also rewrites _data, title and mime_type of the existing row; the title
        // becomes the file name including its extension.
        values.put("title", file.getName());
        values.put("mime_type", "audio/*");
        values.put("is_ringtone", false);
        values.put("is_notification", false);
        values.put("is_alarm", true);
        values.put("is_music", false);
        // If the MediaStore update fails, the Uri is null:
        // the default stays and the toast reports the failure.
        Uri uri = updateMediaUri(context.getContentResolver(), file.getAbsolutePath(), values);
        if (uri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
        Toast.makeText(getActivity(), uri != null ? "Set as Alarm Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as setAsAlarm, but is_ringtone is true and the file becomes the default phone
     * ringtone.
     */
    public void setAsRingtone(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", file.getName());
        values.put("mime_type", "audio/*");
        values.put("is_ringtone", true);
        values.put("is_notification", false);
        values.put("is_alarm", false);
        values.put("is_music", false);
        Uri uri = updateMediaUri(context.getContentResolver(), file.getAbsolutePath(), values);
        if (uri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        Toast.makeText(getActivity(), uri != null ? "Set as Ringtone Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same flow as setAsAlarm, but is_notification is true and the file becomes the default
     * notification sound.
     */
    public void setAsNotification(File file) {
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("title", file.getName());
        values.put("mime_type", "audio/*");
        values.put("is_ringtone", false);
        values.put("is_notification", true);
        values.put("is_alarm", false);
        values.put("is_music", false);
        Uri uri = updateMediaUri(context.getContentResolver(), file.getAbsolutePath(), values);
        if (uri != null)
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
        Toast.makeText(getActivity(), uri != null ? "Set as Notification Success" : "File error", Toast.LENGTH_SHORT).show();
    }

    final void shareSong(File file) {
        String link = "https://market.android.com/details?id=" + context.getPackageName();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("audio/*");
        intent.putExtra("android.intent.extra.SUBJECT", "A great Music download tool");
        // If adding the stream or text throws, the error is printed and the intent is still
        // offered without them.
        try {
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            intent.putExtra("android.intent.extra.TEXT", "Hi, sweetie, I am enjoying a wonderful song \"" + file.getName() + "\" from MP3 Music Download, an excellent tool worth a shot! You won't be disappointed after using it! Download Mp3 Music download and Search \"" + file.getName() + "\" in search former and download it totally free. Mp3 Music download Link: " + link);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            startActivity(Intent.createChooser(intent, "Share via"));
        } catch (ActivityNotFoundException e2) {
            Toast.makeText(getActivity(), "Unable to share", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens RingdroidEditActivity with an EDIT intent. Its data Uri is the file's path string
     * parsed as is, for example /sdcard/a.mp3 with no scheme.
     */
    final void editSong(File file) {
        Intent intent = new Intent("android.intent.action.EDIT", Uri.parse("" + file + ""));
        intent.setClass(context, RingdroidEditActivity.class);
        startActivity(intent);
    }

    /**
     * Removes the song's rows, matched by path, from the all-songs, downloaded and history tables,
     * and drops its position from playOrder. It removes the file itself only when the dialog's
     * checkbox was ticked.
     */
    final void deleteSong(File file, int position) {
        try {
            String path = file.getAbsolutePath();
            context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath=?", new String[]{path});
            context.getContentResolver().delete(DownloadedUris.baseUri, "fpath=?", new String[]{path});
            context.getContentResolver().delete(HistoryUris.baseUri, "hp_fpath=?", new String[]{path});
            // playOrder must stay in step with the list rows, because the player connection passes
            // a row position to playIndex after setting this order.
            playOrder = Utils.removeIndex(playOrder, position);
            // After the file is deleted, its entries in the custom-list store are removed by path
            // too.
            if (file.exists() && deleteCheckBox.isChecked()) {
                boolean result = file.delete();
                Logger.logError("result", "result = " + result);
                Utils.deleteByPath(libraryManager, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the existing MediaStore row of the file and returns its content Uri, or null when no single row was updated.
    private static Uri updateMediaUri(ContentResolver cr, String path, ContentValues values) {
        Cursor c = null;
        try {
            // The audio content Uri of the storage volume holding this path. The result appends
            // "/" and the row id, so a row with _id 42 gives that Uri followed by /42.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
            Cursor found = cr.query(MediaStore.Audio.Media.getContentUriForPath(path), new String[]{"_id"}, "_data=?", new String[]{path}, null);
            try {
                // Zero or several rows with this _data count as failure, so the caller keeps the
                // current default. A null cursor throws on getCount and ends in the catch below,
                // which also returns null.
                if (found.getCount() != 1) {
                    if (found != null) {
                        found.close();
                    }
                    return null;
                }
                found.moveToFirst();
                int id = found.getInt(found.getColumnIndex("_id"));
                // The update is by _id and must change exactly one row; otherwise null is
                // returned.
                if (1 != cr.update(uri, values, "_id=" + id, null)) {
                    if (found != null) {
                        found.close();
                    }
                    return null;
                }
                Uri parse = Uri.parse(uri.toString() + "/" + id);
                if (found != null) {
                    found.close();
                }
                return parse;
            } catch (Exception e) {
                e.printStackTrace();
                if (found != null) {
                    found.close();
                }
                return null;
            } catch (Throwable th) {
                // Non-Exception throwables pass the cursor to the outer handler through c, so it
                // is closed before they are rethrown.
                c = found;
                throw th;
            }
        } catch (Exception e2) {
            // Reached when the query or the Uri lookup throws before a cursor exists; c is still
            // null then, so nothing is closed.
            e2.printStackTrace();
            if (c != null) {
                c.close();
            }
            return null;
        } catch (Throwable th2) {
            if (c != null) {
                c.close();
            }
            throw th2;
        }
    }

    /**
     * Applies one dialog selection: strSelections[0] is an index into playlistNames as text, and
     * strSelections[1] is "true" or "false". For example, {"2", "true"} with names {Favorites,
     * Rock, Pop} adds the song to table aPop. Unticking a real playlist changes nothing.
     */
    void updatePlaylists(String[] strSelections, String filePath, Cursor c) {
        String listName = playlistNames[Integer.parseInt(strSelections[0])];
        boolean checked = Boolean.parseBoolean(strSelections[1]);
        // Favorites is not a list table. It is a flag in the all-songs table, so a ticked
        // Favorites is handled separately and returns early; an unticked one changes nothing.
        if (listName.equals("Favorites") && checked) {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 1);
            context.getContentResolver().update(AllSongUris.baseUri, values, "m_fpath=?", new String[]{filePath});
            // The same values object is reused after clear(), so favouriting also empties lyricurl
            // in the downloaded row for this path.
            values.clear();
            values.put("lyricurl", "");
            context.getContentResolver().update(DownloadedUris.baseUri, values, "fpath=?", new String[]{filePath});
            return;
        }
        // Each playlist lives in its own table named "a" plus the list name, for example "aRock".
        String tableName = "a" + listName;
        if (checked) {
            // Looks the song up by path first so it is not added to the same list twice.
            Cursor r = libraryManager.query2(tableName, null, "m_fpath=?", new String[]{filePath}, null);
            if (r != null) {
                // A count of 0 means the song is not yet in this list. The row is copied from
                // cursor c, whose artist column is named atist.
                if (r.getCount() <= 0) {
                    ContentValues values2 = new ContentValues();
                    values2.put("m_sid", Integer.valueOf(c.getInt(c.getColumnIndex("m_sid"))));
                    values2.put("m_title", c.getString(c.getColumnIndex("songname")));
                    values2.put("m_album", c.getString(c.getColumnIndex("album")));
                    values2.put("m_artist", c.getString(c.getColumnIndex("atist")));
                    values2.put("r_duration", Integer.valueOf(c.getInt(c.getColumnIndex("d_duration"))));
                    values2.put("m_fpath", c.getString(c.getColumnIndex("fpath")));
                    libraryManager.insert2(tableName, values2);
                }
                r.close();
                return;
            }
            // When the lookup returns null, the song is inserted without the duplicate check.
            ContentValues values22 = new ContentValues();
            values22.put("m_sid", Integer.valueOf(c.getInt(c.getColumnIndex("m_sid"))));
            values22.put("m_title", c.getString(c.getColumnIndex("songname")));
            values22.put("m_album", c.getString(c.getColumnIndex("album")));
            values22.put("m_artist", c.getString(c.getColumnIndex("atist")));
            values22.put("r_duration", Integer.valueOf(c.getInt(c.getColumnIndex("d_duration"))));
            values22.put("m_fpath", c.getString(c.getColumnIndex("fpath")));
            libraryManager.insert2(tableName, values22);
        }
    }
}
