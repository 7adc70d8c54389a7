/*
 * Handles the lone "delete" item that DownloadedFragment offers when a row's file cannot be found.
 * It removes only the matching row from the cache table and leaves the disk alone.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.CacheUris;

class DeleteFileListener implements DialogInterface.OnClickListener {
    final DownloadedFragment fragment;
    final String filePath;

    DeleteFileListener(final DownloadedFragment fragment, final String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The path is bound to the "?" placeholder rather than spliced into the SQL text, so
        // quotes in a path cannot break the selection.
        fragment.context.getContentResolver().delete(CacheUris.baseUri,
                "fpath = ?", new String[] { filePath });

    }
}
