package com.obsatix.app.downloading;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the download service back later: schedules the DOWNLOAD_WAKEUP alarm that makes
 * DownloadReceiver start the service again, for retry times and after network failures.
 */
class DownloadMonitor {
    /** How long to wait before looking at the queue again after a network failure. */
    static final long FAILURE_DELAY = 30000L;

    final DownloadService service;

    DownloadMonitor(DownloadService service) {
        this.service = service;
    }

    /** A download thread lost its connection: look at the queue again in a while. */
    void onFailure() {
        scheduleWakeup(FAILURE_DELAY);
    }

    /** Sends DOWNLOAD_WAKEUP to DownloadReceiver after delay ms; a newer alarm replaces an older one. */
    void scheduleWakeup(long delay) {
        AlarmManager alarms = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_WAKEUP");
        intent.setClass(service, DownloadReceiver.class);
        // Request code 0 and the same intent every time match the same PendingIntent, so set()
        // replaces the earlier alarm instead of adding a second one.
        PendingIntent wakeup = PendingIntent.getBroadcast(service, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP wakes the device at wall-clock now + delay; FAILURE_DELAY gives a look 30 s
        // later.
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, wakeup);
    }
}
