/*
 * Dispatches a history song's menu items by index: play, delete, set a ringtone type, share, edit
 * and add to playlists. It keeps the tapped row's fragment, position, file, title, cursor and
 * path, and the follow-up dialogs and the service connection it creates read them back through
 * their menu field. Play binds to the playback service and continues in the connection callback.
 * Delete, ringtone and playlist each open a second dialog whose buttons carry out the action.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obsatix.app.util.AppSettings;
import com.obsatix.mmdhoopoe.player.service.PlaybackController;

import java.io.File;
import java.util.ArrayList;

class SongMenuListener4 implements
        android.content.DialogInterface.OnClickListener {
    final HistoryFragment fragment;
    final int position;
    final File file;
    final String title;
    /**
     * Adapter cursor shared with the list; the playlist confirm moves it back to position before
     * reading from it.
     */
    final Cursor cursor;
    final String path;

    SongMenuListener4(HistoryFragment fragment, int position, File file, String title,
                      Cursor cursor,
                      String path) {
        this.fragment = fragment;
        this.position = position;
        this.file = file;
        this.title = title;
        this.cursor = cursor;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:// play
                PlaybackController.bindToService(fragment.context,
                        new PlayServiceConnection3(this));
                break;
            case 1:// delete
                LayoutInflater inflater = LayoutInflater.from(fragment.context);
                View v = inflater.inflate(
                        R.layout.dia_delete,
                        (ViewGroup) fragment.getActivity().getWindow().getDecorView(),
                        false);
                // Kept on the fragment because deleteFile reads it later to decide whether to
                // remove the file from storage as well as its rows.
                fragment.deleteFileCheck = (CheckBox) v.findViewById(R.id.dia_del_mcheck);
                new AlertDialog.Builder(fragment.context)
                        .setTitle("Delete")
                        .setView(v)
                        .setPositiveButton(
                                fragment.getString(R.string.dialog_btn_ok),
                                new DeleteConfirmListener5(this))
                        .setNegativeButton(
                                fragment.getString(R.string.dialog_btn_cancel),
                                new DeleteCancelListener5(this)).create()
                        .show();
                break;
            case 2:
                // Matches the preselected first row, so pressing OK without tapping a row still
                // means ringtone.
                fragment.selectedType = 0;
                new AlertDialog.Builder(fragment.context)
                        .setTitle(fragment.getString(R.string.ring_picker_title))
                        .setSingleChoiceItems(R.array.ring_types, 0,
                                new RingtoneTypeListener3(this))
                        .setPositiveButton(R.string.dialog_btn_ok,
                                new RingtoneOkListener(this))
                        .setNegativeButton(R.string.dialog_btn_cancel,
                                new RingtoneCancelListener4(this)).create()
                        .show();
                break;
            case 3:
                fragment.shareFile(file);
                break;
            case 4:
                fragment.editFile(file);
                break;
            case 5:
                // Names are reloaded on each opening and kept on the fragment, whose sync maps a
                // dialog index back to a name; the selection list starts empty every time.
                fragment.playlistNames = loadPlaylistNames();
                selectedPlaylists = new ArrayList();
                new AlertDialog.Builder(fragment.context)
                        .setTitle(title)
                        .setMultiChoiceItems(fragment.playlistNames, null,
                                new PlaylistChoiceListener4(this))
                        .setPositiveButton("Confirm",
                                new PlaylistConfirmListener5(this))
                        .setNegativeButton("Cancel",
                                new MultiCancelListener(this)).create()
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the list from "Favorites" followed by the comma-separated playlists in settings, so
     * index 0 is always Favorites. For example, a stored "Rock,Jazz" gives [Favorites, Rock,
     * Jazz], and an empty setting gives just [Favorites], because split drops the trailing empty
     * piece.
     */
    private String[] loadPlaylistNames() {
        settings = AppSettings.getInstance();
        String joinedNames = "Favorites"
                + "," + settings.getPlaylist().trim();
        if (joinedNames.length() > 0) {
            names = joinedNames.split(",");
        } else {
            names = new String[]{};
        }
        return names;
    }

    private String[] names;
    private AppSettings settings;
    /**
     * Holds "index,checked" strings added by the choice listener and read by the confirm listener.
     */
    ArrayList selectedPlaylists;

}
