/*
 * Runs passes over the download queue for as long as rescans are requested. Each pass reads the
 * network state and the provider's rows, counts tasks already running, then walks the rows and
 * service.downloads side by side, since both are in ascending id order, inserting, updating or
 * removing tasks. Along the way it works out whether any task still needs the service and the
 * shortest retry delay. scanRequested and downloadThread are shared with the service and touched
 * only under its lock; when no rescan is pending the loop schedules a wake-up, may stop the
 * service, and ends.
 */
package com.obsatix.app.downloading;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

/**
 * The service's update thread. While rescans are requested it merges the provider's rows, in _id
 * order, into service.downloads (insertDownload / updateDownload / removeDownload), which start
 * the thread each row calls for, at most AppInfo.maxConcurrentDownloads at once. Then it
 * refreshes the notifications; on leaving it schedules the next retry and stops the service when
 * no download is left to run.
 */
class DownloadLoop extends Thread {
    final DownloadService service;

    DownloadLoop(DownloadService service) {
        super("DownloadLoop");
        this.service = service;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Recomputed on every pass; only the last pass's values count when the loop ends.
        boolean keepService = false;
        long wakeUp = Long.MAX_VALUE;
        while (true) {
            // The flag is read and cleared under the service's lock, so a request made during a
            // pass sets it again and causes another pass.
            synchronized (service) {
                if (!service.scanRequested) {
                    service.downloadThread = null;
                    if (wakeUp != Long.MAX_VALUE) {
                        // Set only when some task is waiting to be retried.
                        service.monitor.scheduleWakeup(wakeUp);
                    }
                    if (!keepService) {
                        // No task is left to run or retry.
                        service.stopSelf();
                    }
                    return;
                }
                service.scanRequested = false;
            }
            ConnectivityManager connectivity = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
            boolean online = network != null && network.isConnected();
            boolean roaming = online && network.isRoaming();
            long now = System.currentTimeMillis();
            Cursor cursor = service.getContentResolver().query(DownloadQueue.CONTENT_URI, null, null, null, "_id");
            // A failed query skips this pass; the loop then ends unless another rescan was
            // requested.
            if (cursor == null) {
                continue;
            }
            int idColumn = cursor.getColumnIndexOrThrow("_id");
            int statusColumn = cursor.getColumnIndexOrThrow("status");
            // known tasks still at 190 have their threads running
            int running = 0;
            // Counting before the merge makes the limit include tasks whose threads are already
            // running.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getInt(statusColumn) == 190 && indexOf(cursor.getInt(idColumn)) >= 0) {
                    running++;
                }
            }
            keepService = false;
            wakeUp = Long.MAX_VALUE;
            int position = 0;
            cursor.moveToFirst();
            // A task with a lower id than the current row has no row left; equal ids are updated;
            // a lower row id is inserted at this position. With tasks 3, 5 and rows 3, 4: 3 is
            // updated, 4 is inserted before 5, and 5 is removed.
            while (!cursor.isAfterLast() || position < service.downloads.size()) {
                if (cursor.isAfterLast() || (position < service.downloads.size()
                        && get(position).downloadId < cursor.getInt(idColumn))) {
                    // the row is gone: drop the task and its parts
                    service.getContentResolver().delete(DownloadSubtasks.CONTENT_URI, "taskid=?",
                            new String[] { "" + get(position).downloadId });
                    service.removeDownload(position);
                    // The cursor stays put, and since the list has shifted, the same position is
                    // compared again.
                    continue;
                }
                // A task may start only while fewer than maxConcurrentDownloads are running.
                boolean allowed = running < AppInfo.maxConcurrentDownloads;
                boolean started;
                if (position < service.downloads.size() && get(position).downloadId == cursor.getInt(idColumn)) {
                    started = service.updateDownload(cursor, position, online, roaming, now, allowed);
                } else {
                    started = service.insertDownload(cursor, position, online, roaming, now, allowed);
                }
                DownloadInfo download = get(position);
                // A task started in this pass counts toward the limit for the rows after it.
                if (started && download.status == 190) {
                    running++;
                }
                if (service.isCompleted(position)) {
                    notifications.cancel(download.downloadId);
                } else if (download.controlState != 1) {
                    keepService = true;
                    long next = service.getTimeUntilRetry(position, now);
                    if (!online) {
                        // While offline, every unfinished task is retried after FAILURE_DELAY.
                        next = DownloadMonitor.FAILURE_DELAY;
                    }
                    // Keeps the smallest positive delay.
                    if (next > 0 && next < wakeUp) {
                        wakeUp = next;
                    }
                }
                position++;
                cursor.moveToNext();
            }
            cursor.close();
            service.notifier.refreshNotifications();
        }
    }

    private DownloadInfo get(int position) {
        return (DownloadInfo) service.downloads.get(position);
    }

    /**
     * Linear search by id; returns -1 when no task has that id.
     */
    private int indexOf(int id) {
        for (int i = 0; i < service.downloads.size(); i++) {
            if (get(i).downloadId == id) {
                return i;
            }
        }
        return -1;
    }
}
