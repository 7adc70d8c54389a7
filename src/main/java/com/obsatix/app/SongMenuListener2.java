/*
 * Runs the song menu opened on a list row. Item 0 binds to the playback service so that the row
 * plays once the bind completes, 1 opens the delete dialog, 2 the ringtone-type picker, 3 shares,
 * 4 edits, and 5 opens the playlist multi-choice dialog. It holds the row's position, file, title,
 * path and cursor, and each dialog listener it creates reads them back through its parent field.
 * pendingChoices is made fresh for each playlist dialog, filled by the check listener and read by
 * the confirm listener.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.AppSettings;

import java.io.File;
import java.util.ArrayList;

class SongMenuListener2 implements DialogInterface.OnClickListener {
  /**
   * The adapter's shared cursor; it can move after the menu opens, so the playlist confirm moves
   * it back to position before reading.
   */
  final Cursor cursor;
  final String filePath;
  final File file;
  final SongListFragment3 fragment;
  /**
   * Null until item 5 is chosen, and replaced on each later choice of it.
   */
  ArrayList pendingChoices;
  final int position;
  final String title;
  private AppSettings listManager;
    private String[] names;

    SongMenuListener2(final SongListFragment3 fragment, final int position, final File file, final String songName, final Cursor listCursor, final String filePath) {
    this.fragment = fragment;
    this.position = position;
    this.file = file;
    this.title = songName;
    this.cursor = listCursor;
    this.filePath = filePath;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    switch (which) {
      case 0:
        ServiceConnection serviceConnection;
        serviceConnection = new PlayServiceConnection(this);
        // Only the bind starts here; PlayServiceConnection queues the ids and plays the position
        // once the service connects.
        PlaybackController.bindToService(fragment.context, serviceConnection);
        break;
      case 1:
        View v = LayoutInflater.from(fragment.context).inflate(R.layout.dia_delete,
          (ViewGroup) fragment.getActivity().getWindow()
          .getDecorView(), false);
        // Stored on the fragment so that deleteFile can read the box after OK closes the dialog.
        fragment.deleteFileCheck = (CheckBox) v.findViewById(R.id.dia_del_mcheck);
        new AlertDialog.Builder(fragment.context)
          .setTitle("Delete")
          .setView(v)
          .setPositiveButton(fragment.getString(R.string.dialog_btn_ok)
          , new DeleteFileListener2(this))
          .setNegativeButton(fragment.getString(R.string.dialog_btn_cancel)
          , new DeleteCancelListener3(this))
          .create().show();
        break;
      case 2:
        // Matches the preselected first item, so pressing OK without a tap sets the ringtone.
        fragment.ringtoneType = 0;
        new AlertDialog.Builder(fragment.context)
          .setTitle(fragment.getString(R.string.ring_picker_title))
          .setSingleChoiceItems(R.array.ring_types, 0, new RingtoneTypeSelectListener(this))
          .setPositiveButton(R.string.dialog_btn_ok, new RingtoneTypeConfirmListener(this))
          .setNegativeButton(R.string.dialog_btn_cancel, new RingtoneCancelListener2(this))
          .create().show();
        break;
      case 3:
        fragment.shareFile(file);
        break;
      case 4:
        fragment.editFile(file);
        break;
      case 5:
        // The names are loaded again on each opening, so the indices the check listener records
        // match the list shown in this dialog.
        fragment.playlistNames = loadPlaylistNames();
        pendingChoices = new ArrayList();
        new AlertDialog.Builder(fragment.context)
          .setTitle(title)
          .setMultiChoiceItems(fragment.playlistNames, null,
          new PlaylistItemCheckListener(this))
          .setPositiveButton("Confirm", new PlaylistConfirmListener3(this))
          .setNegativeButton("cancel", new PlaylistCancelListener3(this))
          .create().show();
        break;

    }
  }

    /**
     * Puts Favorites before the comma-separated saved playlist string, so Favorites is always
     * index 0. Example: "Rock,Jazz" gives {"Favorites","Rock","Jazz"}, and an empty string gives
     * "Favorites," which split turns into {"Favorites"} because trailing empty strings are
     * dropped.
     */
    private String[] loadPlaylistNames() {
        listManager = AppSettings.getInstance();
        String playlist = listManager.getPlaylist().trim();
        playlist = "Favorites" + "," + playlist;
        if (playlist.length() > 0) {
            names = playlist.split(",");
        } else
            names = new String[0];
        return names;
    }
    
}
