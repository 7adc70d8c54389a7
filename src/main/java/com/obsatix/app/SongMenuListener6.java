/*
 * Handles a tap in an album song's context menu, where the item index picks the action. Play binds
 * the playback service. Delete, ring type and playlist each open a dialog, and small listener
 * classes handle its buttons by reading this object's fields. Those fields hold the chosen song's
 * position, file, title, cursor and path, and selectedItems is rebuilt each time the playlist
 * dialog opens.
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

class SongMenuListener6 implements DialogInterface.OnClickListener{

    private String[] playlistNames;
    private AppSettings appSettings;
    final AlbumSongListFragment fragment;

    final String path;

    final String title;

    final Cursor cursor;

    final File file;

    final int position;
    /**
     * Raw list of "index,checked" strings, filled by MultiSelectListener and read by
     * ConfirmMultiListener.
     */
    ArrayList selectedItems;

    SongMenuListener6(AlbumSongListFragment fragment, int position, File file, String title, Cursor cursor, String path)
    {
        super();
        this.fragment = fragment;
        this.position = position;
        this.file = file;
        this.title = title;
        this.cursor = cursor;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 0 play, 1 delete, 2 ring type, 3 share, 4 edit, 5 add to playlists; any other index does
        // nothing.
        switch (which) {
            default:
                break;
            case 0:
                // Playback starts in PlayServiceConnection4 once the bind completes.
                PlaybackController.bindToService(fragment.context, new PlayServiceConnection4(this));
                break;
            case 1:
                // The decor view only supplies layout params; attachToRoot false keeps the view
                // free to be passed to setView.
                View dialogDelView = LayoutInflater.from(fragment.context).inflate(R.layout.dia_delete, (ViewGroup)fragment.getActivity().getWindow().getDecorView(), false);
                // Kept on the fragment so code outside this dialog can read the box.
                fragment.deleteFileCheck = (CheckBox)dialogDelView.findViewById(R.id.dia_del_mcheck);
                new AlertDialog.Builder(fragment.context).setTitle("Delete").setView(dialogDelView).setPositiveButton(fragment.getString(R.string.dialog_btn_ok), new ConfirmDeleteListener2(this)).setNegativeButton(fragment.getString(R.string.dialog_btn_cancel), new CancelDeleteListener(this)).create().show();
                break;
            case 2:
                // The picker starts on row 0, so the choice starts there too.
                fragment.ringtoneType = 0;
                new AlertDialog.Builder(fragment.context).setTitle(fragment.getString(R.string.ring_picker_title)).setSingleChoiceItems(R.array.ring_types, 0, new RingTypeSelectListener(this)).setPositiveButton(R.string.dialog_btn_ok, new RingTypeConfirmListener(this)).setNegativeButton(R.string.dialog_btn_cancel, new CancelRingListener(this)).create().show();
                break;
            case 3:
                fragment.shareFile(file);
                break;
            case 4:
                fragment.editFile(file);
                break;
            case 5:
                // The dialog rows are these names, so a tick at index 0 is Favorites.
                fragment.groupNames = loadPlaylistNames();
                // A new list each time, so ticks from an earlier dialog do not carry over.
                this.selectedItems = new ArrayList();
                new AlertDialog.Builder(fragment.context).setTitle(title).setMultiChoiceItems(fragment.groupNames, null, new MultiSelectListener(this)).setPositiveButton("Confirm", new ConfirmMultiListener(this)).setNegativeButton("cancel", new CancelMultiListener(this)).create().show();
                break;
        }
    }

    private String[] loadPlaylistNames()
    {
        appSettings = AppSettings.getInstance();
        // Favorites always comes first: the setting "Road,Gym" yields ["Favorites", "Road",
        // "Gym"], and an empty setting yields ["Favorites"], since split drops trailing empty
        // strings.
        String playlistStr = new StringBuilder().append("Favorites,").append(appSettings.getPlaylist().trim()).toString();
        if(playlistStr.length() > 0)
            playlistNames = playlistStr.split(",");
        else
            playlistNames = new String[0];
        return playlistNames;
    }


}
