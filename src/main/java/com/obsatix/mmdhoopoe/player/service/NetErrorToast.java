/*
 * Shows a short toast, posted to the main handler, when a download stops short and no network is
 * connected.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.widget.Toast;

class NetErrorToast implements Runnable {
    final StreamingDownloader owner;
    NetErrorToast(StreamingDownloader downloader) {
        super();
        this.owner = downloader;
    }

    @Override
    public void run() {
        Toast.makeText(owner.service. context, "Net is not work", Toast.LENGTH_SHORT).show();
    }
}
