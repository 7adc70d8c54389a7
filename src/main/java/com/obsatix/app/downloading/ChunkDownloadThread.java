/*
 * Fetches one byte range of a multi-part download into the file that all parts share. The part's
 * subtask row gives the range; the body is written at startpos, and startpos is saved back about
 * once a second and on exit, so a later run resumes where this one stopped. A pause, an HTTP error
 * or a short body ends the part with a status on the task row instead. A part whose range is
 * complete then runs checkComplete, which, locked on the shared DownloadInfo, counts the finished
 * rows and finishes the task.
 */
package com.obsatix.app.downloading;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads one part of a multi-part task: asks for bytes startpos-endpos of its mdqchild row,
 * writes them at that offset of the task's file and moves startpos on. It stops with 193 when the
 * task is paused (control 1); the part that finds all threadCount parts done marks the task 200.
 */
class ChunkDownloadThread extends Thread {
    final DownloadService service;
    final DownloadInfo info;
    /**
     * childid of this part's subtask row.
     */
    final int part;
    final DownloadMonitor monitor;
    /**
     * Number of finished parts that checkComplete needs before it finishes the task.
     */
    final int threadCount;
    /** The task's file; null means the one in the task row. */
    final String fileName;

    ChunkDownloadThread(DownloadService service, DownloadInfo info, int part, DownloadMonitor monitor,
            int threadCount, String fileName) {
        super();
        this.service = service;
        this.info = info;
        this.part = part;
        this.monitor = monitor;
        this.threadCount = threadCount;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        String path = fileName != null ? fileName : info.filePath;
        Cursor row = service.getContentResolver().query(DownloadSubtasks.CONTENT_URI,
                new String[] { "original_start", "startpos", "endpos" }, "taskid=? AND childid=?",
                new String[] { "" + info.downloadId, "" + part }, null);
        // A missing row or a missing file path ends the part with status 491.
        if (row == null || !row.moveToFirst() || path == null) {
            if (row != null) {
                row.close();
            }
            DownloadHelpers.setStatus(service, info, 491);
            return;
        }
        long start = row.getLong(1);
        long end = row.getLong(2);
        File file = new File(path);
        if (!file.exists()) {
            // a new file: the part starts over
            start = row.getLong(0);
        }
        row.close();
        // A range already finished (startpos past endpos) skips the request and goes straight to
        // checkComplete.
        if (start <= end) {
            DownloadHttpClient client = DownloadHttpClient.newInstance(null);
            RandomAccessFile out = null;
            int status = 0;
            try {
                HttpGet request = new HttpGet(info.uri);
                // Range ends are inclusive: bytes=0-1023 asks for 1024 bytes.
                request.addHeader("Range", "bytes=" + start + "-" + end);
                request.addHeader("Cookie", "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
                HttpResponse response;
                try {
                    // A failed connection is reported to the monitor and stored as 496.
                    response = client.execute(request);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    monitor.onFailure();
                    DownloadHelpers.setStatus(service, info, 496);
                    return;
                }
                int code = response.getStatusLine().getStatusCode();
                // a whole-file answer is only of use to a part that starts at byte 0
                if (code != 206 && !(code == 200 && start == 0)) {
                    // A whole-file 200 for a part not starting at 0 becomes 412, other 4xx and 5xx
                    // codes are kept as they are, and anything else becomes 494: 416 stays 416 and
                    // 302 becomes 494.
                    DownloadHelpers.setStatus(service, info, code == 200 ? 412 : code >= 400 && code < 600 ? code : 494);
                    return;
                }
                out = new RandomAccessFile(file, "rw");
                // Each part writes at its own offsets in the shared file.
                out.seek(start);
                InputStream in = response.getEntity().getContent();
                byte[] buffer = new byte[8192];
                long saved = System.currentTimeMillis();
                int count;
                // Each read asks for at most the bytes left in the range, so nothing is written
                // past endpos: with start 1000 and end 1099 it asks for 100 bytes, not 8192.
                while (start <= end && (count = in.read(buffer, 0, (int) Math.min(buffer.length, end - start + 1))) != -1) {
                    if (DownloadHelpers.isStopped(info)) {
                        break;
                    }
                    out.write(buffer, 0, count);
                    start += count;
                    // Progress reaches the provider and the notifications at most about once a
                    // second.
                    if (System.currentTimeMillis() - saved >= 1000) {
                        saved = System.currentTimeMillis();
                        savePosition(start);
                        service.notifier.refreshNotifications();
                    }
                }
                request.abort();
                // Saves where writing stopped, so the next run resumes there.
                savePosition(start);
                if (DownloadHelpers.isStopped(info)) {
                    // paused by the user; a task removed from the queue (490) has no row left
                    status = DownloadQueue.isStatusError(info.status) ? 0 : 193;
                } else if (start <= end) {
                    status = 495;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                // Bytes written before the I/O error are kept by saving the position reached.
                savePosition(start);
                status = 495;
            } finally {
                DownloadHelpers.closeFile(out);
                client.close();
            }
            // A zero status means no error was recorded, and the part goes on to checkComplete.
            if (status != 0) {
                DownloadHelpers.setStatus(service, info, status);
                return;
            }
        }
        checkComplete();
    }

    /**
     * Moves this part's startpos, which the next run and checkComplete both read.
     */
    private void savePosition(long position) {
        ContentValues values = new ContentValues();
        values.put("startpos", Long.valueOf(position));
        service.getContentResolver().update(DownloadSubtasks.CONTENT_URI, values, "taskid=? AND childid=?",
                new String[] { "" + info.downloadId, "" + part });
    }

    /** The part that sees every part done finishes the task, once. */
    private void checkComplete() {
        // All parts of a task share info, so locking on it lets only one part count at a time; the
        // status check below then lets finishDownload run once.
        synchronized (info) {
            Cursor parts = service.getContentResolver().query(DownloadSubtasks.CONTENT_URI,
                    new String[] { "startpos", "endpos" }, "taskid=?", new String[] { "" + info.downloadId }, null);
            if (parts == null) {
                return;
            }
            int finished = 0;
            long total = 0;
            while (parts.moveToNext()) {
                // A part is done once startpos passes endpos.
                if (parts.getLong(0) > parts.getLong(1)) {
                    finished++;
                }
                // The file length is the highest endpos plus one: parts ending at 999 and 1999
                // give 2000 bytes.
                total = Math.max(total, parts.getLong(1) + 1);
            }
            parts.close();
            if (finished >= threadCount && info.status != 200) {
                info.status = 200;
                DownloadHelpers.finishDownload(service, info, total);
            }
        }
    }
}
