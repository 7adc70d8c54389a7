/*
 * Handles the per-song menu for a tapped row. It keeps that row's position, file, title, cursor
 * and path so the follow-up dialogs and fragment methods can use them. Items 0 to 5 play the song
 * through the playback service, confirm a delete, pick a ringtone type, share, edit, or choose
 * playlists. The delete, ringtone and playlist items each open a second dialog whose listeners
 * read this object's fields and call back into the fragment.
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

import java.io.File;
import java.util.ArrayList;

class SongMenuClickListener implements DialogInterface.OnClickListener {
    final SongListFragment4 outer;
    final int position;
    final File file;
    final String title;
    final Cursor cursor;
    final String path;
    private com.obsatix.app.util.AppSettings playlistManager;
    private String[] playlists;
    /**
     * Created empty each time the playlist dialog opens, so choices from an earlier dialog do not
     * carry over.
     */
    ArrayList selectedPlaylists;

    SongMenuClickListener(SongListFragment4 fragment, int position, File file, String title, Cursor cursor, String path) {
        outer = fragment;
        this.position = position;
        this.file = file;
        this.title = title;
        this.cursor = cursor;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        View layout;
        switch (which) {
            case 0:
                // Playback starts only once the service connects: PlayerServiceConnection sets the
                // play order, calls playIndex with this position and then opens the player.
                PlaybackController.bindToService(outer.context, new PlayerServiceConnection(this));
                return;
            case 1:
                // The decor view is used only for layout parameters, since attachToRoot is false.
                layout = LayoutInflater.from(outer.context).inflate(R.layout.dia_delete, (ViewGroup) outer.getActivity().getWindow().getDecorView(), false);
                // Stored on the fragment so deleteSong can read the tick after OK is pressed.
                outer.deleteCheckBox = (CheckBox) layout.findViewById(R.id.dia_del_mcheck);
                new AlertDialog.Builder(outer.context).setTitle("Delete").setView(layout).setPositiveButton(outer.getString(R.string.dialog_btn_ok), new DeleteConfirmListener4(this)).setNegativeButton(outer.getString(R.string.dialog_btn_cancel), new CancelDialogListener(this)).create().show();
                return;
            case 2:
                // The picker starts on item 0, so the choice starts there too.
                outer.ringtoneType = 0;
                new AlertDialog.Builder(outer.context).setTitle(outer.getString(R.string.ring_picker_title)).setSingleChoiceItems(R.array.ring_types, 0, new RingtoneChoiceListener2(this)).setPositiveButton(R.string.dialog_btn_ok, new RingtoneTypeListener2(this)).setNegativeButton(R.string.dialog_btn_cancel, new CancelDialogListener2(this)).create().show();
                return;
            case 3:
                outer.shareSong(file);
                return;
            case 4:
                outer.editSong(file);
                return;
            case 5:
                // Favorites always comes first, so the checked item at index 0 is the favourite
                // flag rather than a list table.
                outer.playlistNames = loadPlaylists();
                selectedPlaylists = new ArrayList();
                new AlertDialog.Builder(outer.context).setTitle(title).setMultiChoiceItems(outer.playlistNames, null, new SelectionChangeListener(this)).setPositiveButton("Confirm", new BatchApplyClickListener(this)).setNegativeButton("Cancel", new CancelDialogListener3(this)).create().show();
                return;
            default:
                return;
        }
    }

    /**
     * Returns "Favorites" followed by the saved comma-separated names. For example, " Rock,Pop "
     * becomes {Favorites, Rock, Pop}, and an empty saved string gives {Favorites} because split
     * drops the trailing empty string.
     */
    private String[] loadPlaylists() {
        playlistManager = com.obsatix.app.util.AppSettings.getInstance();
        String playlistStr = playlistManager.getPlaylist();
        playlistStr = "Favorites," + playlistStr.trim();
        if (playlistStr.length() > 0) {
            playlists = playlistStr.split(",");
        } else {
            playlists = new String[0];
        }
        return playlists;
    }
}
