/*
 * Shows a short toast, posted to the main handler, when saveToLibrary gets -1 as the new song's
 * row id.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.widget.Toast;

class DatabaseErrorToast implements Runnable {
    final StreamingDownloader owner;
    DatabaseErrorToast(StreamingDownloader downloader) {
        super();
        this.owner = downloader;
    }

    @Override
    public void run() {
        Toast.makeText(owner.service. context,"insert database  failed", Toast.LENGTH_SHORT).show();
    }
}
