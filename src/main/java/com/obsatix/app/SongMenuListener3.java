/*
 * Handles the menu opened for one song from FavoritesFragment and keeps the tapped row's position,
 * file, title, path and cursor for the dialogs that follow. Each menu index either acts at once
 * (share, edit), binds the playback service through PlayServiceConnection2, or opens a second
 * dialog whose listeners read these fields back: the delete confirm, the ringtone type or the
 * playlist multi-choice. State passes through fields on both this object and the fragment, so each
 * dialog's setup here must happen before its listener fires.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.AppSettings;

import java.io.File;
import java.util.ArrayList;

class SongMenuListener3 implements DialogInterface.OnClickListener {

    final FavoritesFragment fragment;
    final int position;
    final File file;
    final String title;
    final Cursor cursor;
    final String path;
    /**
     * Raw list of "index,checked" strings; a new empty list replaces it each time the playlist
     * dialog opens.
     */
    ArrayList selectedPlaylists;
    private String[] playlistNames;
    private AppSettings playlistStore;

    SongMenuListener3(FavoritesFragment fragment,int position, File musicFile,String fileName, Cursor item,String filePath) {
        this.fragment = fragment;
        this.position = position;
        file = musicFile;
        title = fileName;
        cursor = item;
        path = filePath;
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            default:
                break;

            case 0:
                // Playback starts only in the connection callback, after the bind completes.
                PlayServiceConnection2 mPlayServiceConnection = new PlayServiceConnection2(this);
                PlaybackController.bindToService(fragment.context, mPlayServiceConnection);
                break;

            case 1:
                // The root view supplies layout params, but attachToRoot is false, so the dialog
                // hosts the view.
                View mView = LayoutInflater.from(fragment.context).inflate(R.layout.dia_delete, (ViewGroup) fragment.getActivity().getWindow().getDecorView(), false);
                // Stored on the fragment before the dialog shows, because deleteSong reads this
                // check box when OK is pressed.
                fragment.deleteCheck = (CheckBox) mView.findViewById(R.id.dia_del_mcheck);
                (new AlertDialog.Builder(fragment.context)).setTitle("Delete").setView(mView)
                        .setPositiveButton(fragment.getString(R.string.dialog_btn_ok), new DeleteConfirmListener3(this)).
                        setNegativeButton(fragment.getString(R.string.dialog_btn_cancel), new DeleteCancelListener4(this)).
                        create().show();
                break;

            case 2:
                // Reset so that confirming without tapping any item uses item 0, which
                // setSingleChoiceItems pre-checks.
                fragment.ringtoneType = 0;
                (new AlertDialog.Builder(fragment.context)).setTitle(fragment.getString(R.string.ring_picker_title)).setSingleChoiceItems(R.array.ring_types, 0, new RingtoneChoiceListener(this)).setPositiveButton(R.string.dialog_btn_ok, new RingtoneConfirmListener2(this)).setNegativeButton(R.string.dialog_btn_cancel, new RingtoneCancelListener3(this)).create().show();
                break;

            case 4:
                fragment.editFile(file);
                break;
            case 3:
                fragment.shareFile(file);
                break;

            case 5:
                // Reloaded on every open so new playlists appear; the dialog items and
                // addToPlaylists both use this same array.
                fragment.playlistNames = loadPlaylists();

                selectedPlaylists = new ArrayList();
                (new AlertDialog.Builder(fragment.context)).setTitle(title).setMultiChoiceItems(fragment.playlistNames, null, new PlaylistChoiceListener3(this)).setPositiveButton("Confirm", new PlaylistConfirmListener4(this)).setNegativeButton("Cancel", new PlaylistCancelListener4(this)).create().show();
                break;

        }
    }

    /**
     * Prepends "Favorites" to the stored comma-separated names, so "Rock,Jazz" gives Favorites,
     * Rock, Jazz. An empty stored string gives only Favorites, because split drops the trailing
     * empty string.
     */
    private String[] loadPlaylists() {
        playlistStore = AppSettings.getInstance();
        String str = "Favorites" + "," + playlistStore.getPlaylist().trim();
        if (str.length() > 0) {
            playlistNames = str.split(",");
        } else {
            playlistNames = new String[0];
        }
        return playlistNames;
    }

}
