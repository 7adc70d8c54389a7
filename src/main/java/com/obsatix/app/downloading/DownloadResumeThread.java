/*
 * Restarts a queued download from its saved state. run first calls service.restartDownload, then
 * checks the partial file. If the file is gone, DownloadInitThread probes the task again. If it is
 * empty, it is deleted and the parts start with no file name. Otherwise any stored ETag is checked
 * with an If-Match GET. When that check passes or is skipped, one ChunkDownloadThread per part
 * starts with the shared DownloadInfo and service monitor.
 */
package com.obsatix.app.downloading;

import android.content.ContentValues;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

import com.obsatix.app.util.Logger;

class DownloadResumeThread extends Thread {
    final DownloadService service;
    final DownloadInfo info;
    final int threadCount;

    public DownloadResumeThread(DownloadService service, DownloadInfo info, boolean restart, int threadCount) {
        super();
        this.service = service;
        this.info = info;
        // info.started is set when this thread object is created, not when run begins.
        info.started = true;
        // at least one part, as DownloadInitThread counts them (remsubtask is unset on retried rows)
        this.threadCount = threadCount == 0 ? 1 : threadCount;
        // restart is only logged and does not change what run does.
        Logger.logInfo("", "" + restart);
    }

    @Override
    public void run() {
        HttpGet request = null;
        // Called first on every path, including the hand-off to DownloadInitThread.
        service.restartDownload(info);
        DownloadHttpClient client = null;
        try {
            String fileName = info.filePath;
            String etag;
            if (fileName != null) {
                File file = new File(fileName);
                // A missing file hands the task to DownloadInitThread, which re-probes the server
                // and starts its parts afresh.
                if (!file.exists()) {
                    // partial file is gone: start the download from scratch
                    new DownloadInitThread(service, info, threadCount).start();
                    return;
                }
                // A zero-length file is deleted and its ETag ignored, so the parts get a null file
                // name and no server check is made.
                if (file.length() == 0L) {
                    Logger.logError("result", "result = " + file.delete());
                    fileName = null;
                    etag = null;
                } else {
                    // A non-empty file without a stored ETag skips the server check and resumes
                    // directly.
                    etag = info.eTag;
                }
            } else {
                etag = null;
            }
            if (etag != null) {
                // make sure the file on the server has not changed since the partial download
                client = DownloadHttpClient.newInstance(null);
                request = new HttpGet(info.uri);
                // With If-Match a server answers 412 when the resource has changed; any status
                // other than 200, including 412, stores 496.
                request.addHeader("If-Match", etag);
                request.addHeader("Cookie",
                        "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
                HttpResponse response;
                try {
                    response = client.execute(request);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(496));
                    service.getContentResolver()
                            .update(DownloadQueue.CONTENT_URI, values, "_id=?",
                            new String[]{"" + info.downloadId});
                    if (client != null) {
                        client.close();
                    }
                    return;
                }
                if (response.getStatusLine().getStatusCode() != 200) {
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(496));
                    service.getContentResolver()
                            .update(DownloadQueue.CONTENT_URI, values, "_id=?",
                            new String[]{"" + info.downloadId});
                    client.close();
                    return;
                }
            }
            // Unlike DownloadInitThread, this writes no subtask rows; threadCount only sets how
            // many part threads start.
            for (int index = 0; index < threadCount; index++) {
                new ChunkDownloadThread(service, info, index, service.monitor, threadCount, fileName).start();
            }
        } catch (Exception ex) {
            // Exceptions that reach here are only printed, so the queue row keeps its current
            // status.
            ex.printStackTrace();
        } finally {
            if (client != null) {
                client.close();
            }
            if (request != null) {
                request.abort();
            }
        }
    }
}
