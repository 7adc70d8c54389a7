/*
 * Handles the item picked in a song's menu and holds what the follow-up dialogs need: the list
 * position, file, path, title and the shared list cursor. Items 0 to 5 play, delete, set as
 * ringtone, share, edit or add to playlists; the dialog listeners read this object's fields and
 * call back into the fragment.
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

final class SongMenuListener implements android.content.DialogInterface.OnClickListener {

	private AppSettings playlistHelper;
	private String playlistNames[];
	/**
	 * Entries "index,checked" collected by PlaylistChoiceListener2, recreated empty each time the
	 * playlist dialog opens.
	 */
	ArrayList selectedPlaylists;
	final int position;
	final File file;
	final String title;
	final Cursor cursor;
	final String path;
	final SongListFragment2 fragment;

	SongMenuListener(SongListFragment2 f, int position, File file, String title, Cursor cursor, String path) {
		this.position = position;
		this.file = file;
		this.title = title;
		this.cursor = cursor;
		this.path = path;
		this.fragment = f;
	}

	public void onClick(DialogInterface dialog, int select) {
		switch (select) {
		case 2:
			// Reset to 0 to match the preselected first item, so confirming without a new pick
			// uses type 0, setAsRingtone.
			fragment.ringtoneType = 0;
			new AlertDialog.Builder(fragment.activity)
					.setTitle(fragment.getString(R.string.ring_picker_title))
					.setSingleChoiceItems(R.array.ring_types, 0, new RingtoneTypeListener(this))
					.setPositiveButton(R.string.dialog_btn_ok, new RingtoneConfirmListener(this))
					.setNegativeButton(R.string.dialog_btn_cancel, new RingtoneCancelListener(this)).create().show();
			break;
		case 5:
			// The names go into the fragment so updatePlaylist can turn a checked index back into
			// a name.
			fragment.playlistNames = loadPlaylistNames();
			selectedPlaylists = new ArrayList();
			(new AlertDialog.Builder(fragment.activity))
					.setTitle(title)
					.setMultiChoiceItems(fragment.playlistNames, null, new PlaylistChoiceListener2(this))
					.setPositiveButton("Confirm", new PlaylistConfirmListener2(this))
					.setNegativeButton("cancel", new PlaylistCancelListener2(this)).create().show();
			break;
		case 0: {
			// Playback begins in PlaybackServiceConnection once the binding completes; the
			// fragment unbinds in onStop.
			PlaybackServiceConnection conn = new PlaybackServiceConnection(this);
			PlaybackController.bindToService(fragment.activity, conn);
		}
			break;
		case 1:
			View view = LayoutInflater.from(fragment.activity).inflate(R.layout.dia_delete,
					(ViewGroup) fragment.getActivity().getWindow().getDecorView(), false);
			// The checkbox is kept in the fragment because deleteFile reads its state only after
			// OK is pressed.
			fragment.deleteCheckBox = (CheckBox) view.findViewById(R.id.dia_del_mcheck);
			new AlertDialog.Builder(fragment.activity).setTitle("Delete").setView(view)
					.setPositiveButton(fragment.getString(R.string.dialog_btn_ok), new DeleteConfirmListener2(this))
					.setNegativeButton(fragment.getString(R.string.dialog_btn_cancel), new DeleteCancelListener2(this))
					.create().show();
			break;
		case 4:
			fragment.editFile(file);
			break;
		case 3:
			fragment.shareFile(file);
			break;
		}
	}

	private String[] loadPlaylistNames() {
		playlistHelper = AppSettings.getInstance();
		// Favorites always comes first, so index 0 means Favorites: a stored "Rock,Jazz" gives
		// Favorites, Rock, Jazz, and an empty one gives only Favorites because split drops the
		// trailing empty string.
		String favNamesStr = (new StringBuilder()).append("Favorites").append(",")
				.append(playlistHelper.getPlaylist().trim()).toString();
		if (favNamesStr.length() > 0)
			playlistNames = favNamesStr.split(",");
		else
			playlistNames = (new String[] {});
		return playlistNames;
	}
}
