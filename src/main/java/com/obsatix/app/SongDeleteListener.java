/*
 * Handles the only item of the menu shown for a song whose file is missing: it deletes the library
 * row whose m_fpath equals the stored path and leaves the disk alone.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

final class SongDeleteListener implements android.content.DialogInterface.OnClickListener {

	private final String filePath;
	private final SongListFragment2 fragment;

	SongDeleteListener(SongListFragment2 fragment, String filePath) {
		this.fragment = fragment;
		this.filePath = filePath;
	}

	public void onClick(DialogInterface dialog, int which) {
		fragment.activity.getContentResolver().delete(AllSongUris.baseUri,
				"m_fpath = ?", new String[] { filePath });
	}
}
