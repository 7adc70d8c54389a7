/*
 * Scans one saved file as soon as the scanner connection opened in saveToLibrary is established,
 * then disconnects that shared scanner.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

class MediaScanClient implements
        MediaScannerConnection.MediaScannerConnectionClient {

    final StreamingDownloader owner;
    final File file;

    MediaScanClient(StreamingDownloader downloader,
                    File file) {
        super();
        this.owner = downloader;
        this.file = file;
    }

    @Override
    public void onMediaScannerConnected() {
        owner.mediaScanner.scanFile(file.toString(), null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnecting after the scan ends this one-file connection; saveToLibrary opens a new
        // one for each track it saves.
        if (path.equals(path)) {
            owner.mediaScanner.disconnect();
        }
    }
}
