/*
 * Connects to the Android media scanner with no client listener and, once connected, starts the
 * service's download thread; disconnection is only logged.
 */
package com.obsatix.app.downloading;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.IBinder;

import com.obsatix.app.util.Logger;

class DownloadMediaScanner extends MediaScannerConnection {
    final DownloadService service;

    public DownloadMediaScanner(DownloadService service, Context context) {
        super(context, null);
        this.service = service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Logger.logVerbose("Connected to Media Scanner");
        // Downloading is started from this callback as well as from DownloadObserver.
        service.startDownloadThread();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.logVerbose("Disconnected from Media Scanner");
    }
}
