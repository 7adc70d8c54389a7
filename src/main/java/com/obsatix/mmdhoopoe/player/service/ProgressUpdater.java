/*
 * Carries one updateProgress call onto the main handler; updateProgress posts a fresh instance
 * each second.
 */
package com.obsatix.mmdhoopoe.player.service;

class ProgressUpdater implements Runnable {
    final StreamingDownloader owner;

    ProgressUpdater(StreamingDownloader downloader) {
        this.owner = downloader;
    }

    @Override
    public void run() {
        owner.updateProgress();
    }
}
