package com.obsatix.app.downloading;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.obsatix.mmdhoopoe.player.storage.StoragePaths;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.Random;

/**
 * Helpers of the download threads: picks and pre-allocates the ".dat" file a download is written
 * to, tells a thread when to stop, and hands a finished task to DownloadReceiver. random also
 * spreads retry times.
 */
class DownloadHelpers {
    static Random random = new SecureRandom();

    /**
     * Names the file after the hint ("title-artist"), else Content-Disposition, Content-Location
     * or the URL, in the download folder, unique as ".dat" and as the ".mp3" it becomes, and
     * reserves length bytes for it. Status 492 when the folder lacks the space.
     */
    static FileAllocation generateSaveFile(DownloadService service, String uri, String hint,
            String contentDisposition, String contentLocation, String mimeType, int length) throws IOException {
        String name = hint != null && hint.trim().length() > 0 ? hint.trim() : null;
        if (name == null && contentDisposition != null) {
            int at = contentDisposition.toLowerCase().indexOf("filename=");
            // 'attachment; filename="a.mp3"; size=1' gives "a": the quotes are removed, then
            // everything from the first ';', then the extension.
            name = at < 0 ? null : stripExtension(contentDisposition.substring(at + 9).replace("\"", "").replaceAll(";.*", ""));
        }
        if (name == null && contentLocation != null) {
            name = stripExtension(Uri.parse(contentLocation).getLastPathSegment());
        }
        if (name == null) {
            name = stripExtension(Uri.parse(uri).getLastPathSegment());
        }
        if (name == null || name.trim().length() == 0) {
            // When nothing usable is left, the name depends only on the MIME type.
            name = mimeType != null && mimeType.startsWith("audio/") ? "song" : "download";
        }
        // No separators or reserved characters, and no ".dat" before the real one.
        name = name.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").replace(".dat", "_dat").replaceAll("^\\.+", "");
        // Capped at 100 characters before any suffix is added.
        if (name.length() > 100) {
            name = name.substring(0, 100);
        }
        File dir = new File(StoragePaths.getDownloadPath(service));
        // A length of 0 or less means the size is unknown, so there is no space check and no
        // pre-allocation.
        if (length > 0 && dir.getUsableSpace() < length) {
            return new FileAllocation(null, null, 492);
        }
        String base = new File(dir, name).getPath();
        String path = base;
        // The suffix grows by a random 1..9 at each step. Both the .dat and the .mp3 name must be
        // free.
        for (int sequence = 1; new File(path + ".dat").exists() || new File(path + ".mp3").exists();
                sequence += random.nextInt(9) + 1) {
            path = base + "-" + sequence;
        }
        RandomAccessFile file = new RandomAccessFile(path + ".dat", "rw");
        try {
            if (length > 0) {
                file.setLength(length);
            }
        } finally {
            file.close();
        }
        return new FileAllocation(path + ".dat", null, 0);
    }

    private static String stripExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name like ".x" whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Writes status 200 and asks DownloadReceiver to move the file into the library. */
    static void finishDownload(DownloadService service, DownloadInfo info, long bytes) {
        Uri uri = ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, info.downloadId);
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(200));
        values.put("current_bytes", Long.valueOf(bytes));
        values.put("total_bytes", Long.valueOf(bytes));
        values.put("numfailed", Integer.valueOf(0));
        values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
        service.getContentResolver().update(uri, values, null, null);
        // The explicit class means only DownloadReceiver gets this broadcast.
        Intent move = new Intent("muzilla.intent.action.DOWNLOAD_MOVE", uri);
        move.setClass(service, DownloadReceiver.class);
        service.sendBroadcast(move);
    }

    /** Paused by the user (control 1), or failed / gone from the queue: a download thread stops. */
    static boolean isStopped(DownloadInfo info) {
        // Uses the same lock that checkComplete holds while it sets status 200.
        synchronized (info) {
            return info.controlState == 1 || DownloadQueue.isStatusError(info.status);
        }
    }

    /** Closes a download thread's file, if it was opened. */
    static void closeFile(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /** Writes a status for the task, with the time it changed. */
    static void setStatus(DownloadService service, DownloadInfo info, int status) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(status));
        values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
        service.getContentResolver().update(ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, info.downloadId),
                values, null, null);
    }
}
