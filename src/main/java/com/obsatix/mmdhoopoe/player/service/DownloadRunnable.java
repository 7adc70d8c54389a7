package com.obsatix.mmdhoopoe.player.service;

import com.obsatix.app.util.Logger;

/**
 * Thread body that runs one download for the given URL.
 */
class DownloadRunnable implements Runnable {

    final StreamingDownloader owner;
    final String val;

    DownloadRunnable(StreamingDownloader downloader,
                     String url) {
        super();
        this.owner = downloader;
        this.val = url;
    }

    @Override
    public void run() {
        Logger.logError("BBB", val+"--------");
        owner.download(val);
    }
}
