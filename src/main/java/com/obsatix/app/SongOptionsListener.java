/*
 * Acts on the options menu for one song of SongListFragment and carries that song's position,
 * file, title, cursor and path for the follow-up dialog listeners, which read them through their
 * owner field. Item 0 binds the playback service, item 1 asks to confirm a deletion, item 2 asks
 * which ring type to set, items 3 and 4 hand the file to the fragment to share or edit, and item 5
 * shows a multi-choice list of playlists. Other indexes do nothing.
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

class SongOptionsListener implements DialogInterface.OnClickListener {
    final SongListFragment fragment;
    /**
     * Row index in the song list: PlaybackConnection plays it, DeleteConfirmListener deletes it,
     * and PlaylistConfirmListener moves the cursor to it.
     */
    final int position;
    final File file;
    final String title;
    final Cursor cursor;
    /**
     * Passed with each selected entry when the song is added to playlists.
     */
    final String path;

    SongOptionsListener(SongListFragment fragment, int position, File file, String title, Cursor cursor, String path) {
        this.fragment = fragment;
        this.position = position;
        this.file = file;
        this.title = title;
        this.cursor = cursor;
        this.path = path;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (i) {
            case 0:
                // Playback starts only after the service binds, in
                // PlaybackConnection.onServiceConnected.
                PlaybackConnection connection = new PlaybackConnection(this);
                PlaybackController.bindToService(this.fragment.context, connection);
                return;
            case 1:
                View deleteView = LayoutInflater.from(this.fragment.context).inflate(R.layout.dia_delete, (ViewGroup) this.fragment.getActivity().getWindow().getDecorView(), false);
                // A fresh checkbox is inflated for each delete dialog and stored on the fragment,
                // not passed to DeleteConfirmListener.
                this.fragment.deleteFileCheck = (CheckBox) deleteView.findViewById(R.id.dia_del_mcheck);
                DialogInterface.OnClickListener deleteConfirmListener = new DeleteConfirmListener(this);
                DialogInterface.OnClickListener deleteCancelListener = new DeleteCancelListener(this);
                AlertDialog.Builder deleteBuilder = new AlertDialog.Builder(this.fragment.context);
                deleteBuilder.setTitle("Delete");
                deleteBuilder.setView(deleteView);
                deleteBuilder.setPositiveButton(this.fragment.getString(R.string.dialog_btn_ok), deleteConfirmListener);
                deleteBuilder.setNegativeButton(this.fragment.getString(R.string.dialog_btn_cancel), deleteCancelListener);
                deleteBuilder.create().show();
                return;
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.context);
                builder.setTitle(this.fragment.getString(R.string.ring_picker_title));
                // Preselects item 0 in the dialog, and the ring type the fragment holds with it.
                this.fragment.ringType = 0;
                builder.setSingleChoiceItems(R.array.ring_types, 0, new RingTypeChoiceListener(this));
                builder.setPositiveButton(R.string.dialog_btn_ok, new RingConfirmListener(this));
                builder.setNegativeButton(R.string.dialog_btn_cancel, new RingCancelListener(this));
                builder.create().show();
                return;
            case 3:
                this.fragment.shareFile(this.file);
                return;
            case 4:
                this.fragment.editFile(this.file);
                return;
            case 5:
                // The names are stored on the fragment as well as shown, so their order matches
                // the indexes the dialog reports.
                this.fragment.playlistNames = loadPlaylists();
                // A fresh list for each dialog, so toggles from an earlier dialog are not
                // confirmed again; PlaylistChoiceListener fills it and PlaylistConfirmListener
                // reads it.
                this.selectedItems = new ArrayList();
                AlertDialog.Builder playlistBuilder = new AlertDialog.Builder(this.fragment.context);
                playlistBuilder.setTitle(this.title);
                // A null checked array starts every playlist unchecked; the item index in each
                // selectedItems entry refers to this array.
                playlistBuilder.setMultiChoiceItems(this.fragment.playlistNames, null, new PlaylistChoiceListener(this));
                playlistBuilder.setPositiveButton("Confirm", new PlaylistConfirmListener(this));
                playlistBuilder.setNegativeButton("Cancel", new PlaylistCancelListener(this));
                playlistBuilder.create().show();
                return;
            default:
                return;
        }
    }

    private String[] categories;
    private AppSettings library;

    /**
     * Builds the playlist names for the dialog: Favorites first, then the comma-separated names
     * from AppSettings, so a stored "Rock,Jazz" gives Favorites, Rock, Jazz.
     */
    private String[] loadPlaylists() {
        library = AppSettings.getInstance();
        // An empty stored list yields "Favorites,", which splits to Favorites alone, since split
        // drops trailing empty strings.
        String categoryString = "Favorites," + this.library.getPlaylist().trim();
        if (categoryString.length() > 0) {
            this.categories = categoryString.split(",");
        } else {
            this.categories = new String[0];
        }
        return this.categories;
    }

    /**
     * Check-state entries such as "2,true" from the playlist dialog, replaced each time item 5 is
     * chosen.
     */
    ArrayList selectedItems;

}
