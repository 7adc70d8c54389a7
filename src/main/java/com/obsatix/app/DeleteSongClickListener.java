/*
 * Handles the lone "delete" item offered for a song whose file no longer exists. It removes that
 * song's row from the downloaded-songs provider, matched by its path.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;

class DeleteSongClickListener implements DialogInterface.OnClickListener {
    final SongListFragment4 outer;
    final String path;

    DeleteSongClickListener(SongListFragment4 fragment, String filePath) {
        outer = fragment;
        path = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        outer.context.getContentResolver().delete(DownloadedUris.baseUri, "fpath = ?", new String[]{path});
    }
}
