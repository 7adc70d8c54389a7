/*
 * Runs StreamingDownloader.download on the worker thread started by startStreaming, logging the
 * URL first; it holds no state beyond the downloader and the URL.
 */
package com.obsatix.mmdhoopoe.player.service;

import com.obsatix.app.util.Logger;

class DownloadRunnable implements Runnable {

    final StreamingDownloader owner;
    final String url;

    DownloadRunnable(StreamingDownloader downloader,
                     String url) {
        super();
        this.owner = downloader;
        this.url = url;
    }

    @Override
    public void run() {
        Logger.logError("BBB", url+"--------");
        owner.download(url);
    }
}
