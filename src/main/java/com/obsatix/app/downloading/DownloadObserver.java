/*
 * Turns every change notification into a call to DownloadService.startDownloadThread, whatever the
 * selfChange flag says.
 */
package com.obsatix.app.downloading;

import android.database.ContentObserver;
import android.os.Handler;

import com.obsatix.app.util.Logger;

class DownloadObserver extends ContentObserver {
    final DownloadService service;

    public DownloadObserver(DownloadService service) {
        // Handler() binds to the constructing thread's Looper, so this object must be created on a
        // thread that has one.
        super(new Handler());
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logger.logVerbose("Service ContentObserver received notification");
        service.startDownloadThread();
    }
}
