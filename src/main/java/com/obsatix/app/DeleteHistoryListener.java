/*
 * Handles the lone "delete" item shown when a history entry's file is missing on disk. It removes
 * every history row with that exact path and leaves storage alone.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.HistoryUris;

class DeleteHistoryListener implements DialogInterface.OnClickListener {
    final HistoryFragment fragment;
    final String path;

    DeleteHistoryListener(HistoryFragment f, String path) {
        fragment = f;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.context.getContentResolver().delete(
                HistoryUris.baseUri,
                "hp_fpath = ?",
                new String[] {path});
    }

}
