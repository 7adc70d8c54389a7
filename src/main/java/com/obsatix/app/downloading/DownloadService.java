/*
 * Android service that runs downloads recorded in the DownloadQueue provider. onCreate reads the
 * concurrent-download preference, watches the provider's URI, connects a media scanner, refreshes
 * notifications, deletes stray cache files and starts the DownloadLoop thread; each start command
 * calls startDownloadThread again. insertDownload and updateDownload take a cursor row and a list
 * index, keep the downloads list in step with that row, write status changes back to the provider,
 * and hand a ready download to a DownloadInitThread, DownloadResumeThread or SingleDownloadThread.
 */
package com.obsatix.app.downloading;

import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.obsatix.app.DownloadNotifier;
import com.obsatix.app.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

/**
 * Performs the background downloads stored in the downloads provider.
 */
public class DownloadService extends Service implements
        OnSharedPreferenceChangeListener {
    /**
     * Holds DownloadInfo objects addressed by position, so an index names the same download only
     * while the list is unchanged.
     */
    ArrayList downloads;

    DownloadLoop downloadThread;
    private NotificationManager notificationManager;
    /**
     * Set to true under the service's monitor whenever startDownloadThread runs with readyToStart
     * set.
     */
    boolean scanRequested;

    DownloadMediaScanner scannerConnection;
    private DownloadObserver downloadObserver;
    CharArrayBuffer cursorBuffer;
    CharArrayBuffer stringBuffer;
    /**
     * Starts true; insertDownload clears it after writing status 190 itself, and
     * startDownloadThread then skips one request and sets it back to true.
     */
    boolean readyToStart;
    DownloadNotifier notifier;
    final DownloadMonitor monitor = new DownloadMonitor(this);

    public DownloadService() {
        readyToStart = true;
        scannerConnection = null;
    }

    /**
     * Binding always fails, so the service can only be started, not bound.
     */
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException(
                "Cannot bind to Download Manager Service");
    }

    /**
     * Initializes the service when it is first created
     */
    public void onCreate() {
        super.onCreate();
        Logger.logVerbose("Service onCreate");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The preference is stored as a string; text that is not an integer makes parseInt throw
        // NumberFormatException and onCreate fails.
        String downloadNum = prefs.getString("downloadnum","2");
        AppInfo.maxConcurrentDownloads = Integer.parseInt(downloadNum);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        downloads = new ArrayList();
        downloadObserver = new DownloadObserver(this);
        // Passing true also reports changes to URIs below CONTENT_URI, such as a single download's
        // row.
        getContentResolver().registerContentObserver(
                DownloadQueue.CONTENT_URI, true, downloadObserver);
        scannerConnection = new DownloadMediaScanner(this, this);
        scannerConnection.connect();
        notifier = new DownloadNotifier(this);
        notifier.refreshNotifications();
        deleteSpuriousFiles();
        startDownloadThread();
    }

    /**
     * Responds to a new intent when the service is already running
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logVerbose("Service onStart");
        startDownloadThread();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * cleans up resources when the service stops
     */
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(downloadObserver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        Logger.logVerbose("Service onDestroy");
        if (scannerConnection != null)
            scannerConnection.disconnect();

        super.onDestroy();
    }

    /**
     * Kicks off the download thread
     */
    final void startDownloadThread() {
        synchronized(this) {
            // When readyToStart was cleared, this call only re-arms the flag: no scan is requested
            // and no thread is created. A loop thread is created only while downloadThread is
            // null.
            if (readyToStart) {
                scanRequested = true;
                if (downloadThread == null) {
                    downloadThread = new DownloadLoop(this);
                    downloadThread.start();
                }
            }
            readyToStart = true;
        }
    }

    /**
     * Deletes the files in the download cache directory that no download refers to.
     */
    private void deleteSpuriousFiles() {
        // listFiles returns null when the directory can't be read, which skips the cleanup.
        File[] downloadFiles = Environment.getDownloadCacheDirectory().listFiles();
        if (downloadFiles != null) {
            HashSet downloadFilenames = new HashSet();
            for (int i = 0; i < downloadFiles.length; i++) {
                // The lost+found entry is kept out of the set so it is never deleted.
                if (!downloadFiles[i].getName().equals("lost+found")) {
                    downloadFilenames.add(downloadFiles[i].getPath());
                }
            }
            Cursor cursor = getContentResolver().query(DownloadQueue.CONTENT_URI,
                    new String[] { "_data" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Paths are matched as exact strings, so a file is kept only if some row's
                        // _data equals its path; each entry left in the set is deleted.
                        downloadFilenames.remove(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            Iterator iterator = downloadFilenames.iterator();
            while (iterator.hasNext()) {
                String filename = (String) iterator.next();
                Logger.logVerbose("deleting spurious file " + filename);
                Logger.logError("result", "result = " + new File(filename).delete());
            }
        }
    }

    /**
     * Adds a new download to the list of downloads, given the content from
     * the database.
     */
    final boolean insertDownload(
        Cursor cursor,
        int index,
        boolean isNetworkOnline,
        boolean isNetworkRoaming,
        long now,
        boolean isDownloadAllowed) {
        // Missing columns throw IllegalArgumentException, except remsubtask, which uses
        // getColumnIndex.
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int numFailedIndex = cursor.getColumnIndexOrThrow("numfailed");
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        // 1 sends the download to SingleDownloadThread.
        int remSubtask = cursor.getInt(cursor.getColumnIndex("remsubtask"));
        // The method column packs two values: the low 28 bits give retryAfter and the bits above
        // give redirectCount; for example 0x30000064 yields retryAfter 100 and redirectCount 3.
        DownloadInfo download = new DownloadInfo(
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                cursor.getString(cursor.getColumnIndexOrThrow("hint")),
                cursor.getString(cursor.getColumnIndexOrThrow("_data")),
                cursor.getString(cursor.getColumnIndexOrThrow("mimetype")),
                cursor.getInt(cursor.getColumnIndexOrThrow("control")),
                cursor.getInt(statusIndex),
                cursor.getInt(numFailedIndex),
                method & 0xfffffff,
                method >> 28,
                cursor.getLong(cursor.getColumnIndexOrThrow("lastmod")),
                cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes")),
                cursor.getString(cursor.getColumnIndexOrThrow("etag")),
                cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1);
        // Inserting at the given index keeps the list in the caller's order; later entries move up
        // by one.
        downloads.add(index, download);
        // Only a new download (status 0) with a known MIME type is checked for an app that can
        // view it.
        if (download.status == 0 && download.mimeType != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // An empty file URI with the download's MIME type asks the package manager whether any
            // activity can view that type at all, apart from the real file.
            intent.setDataAndType(Uri.fromParts("file", "", null), download.mimeType);
            ResolveInfo viewer = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (viewer == null) {
                Logger.logDebug("no application to handle MIME type " + download.mimeType);
                // Without a viewer the status becomes 406 both in memory and in the provider, and
                // no thread is started.
                download.status = 406;
                Uri downloadUri = ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, download.downloadId);
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(406));
                getContentResolver().update(downloadUri, values, null, null);
                return false;
            }
        }
        // isAllowed only reflects isNetworkOnline, so the network being up and the caller's
        // isDownloadAllowed flag are both required.
        if (download.isAllowed(isNetworkOnline, isNetworkRoaming) && isDownloadAllowed) {
            if (download.isReadyAt(now)) {
                Logger.logVerbose("Service spawning thread to handle new download " + download.downloadId);
                if (download.running) {
                    throw new IllegalStateException("Multiple threads on same download on insert");
                }
                // The status is written only when it changes; clearing readyToStart makes the next
                // startDownloadThread call only re-arm the flag.
                if (download.status != 190) {
                    download.status = 190;
                    readyToStart = false;
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(download.status));
                    getContentResolver().update(
                            ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, download.downloadId),
                            values, null, null);
                }
                // For remsubtask 1, running is set before start, so updateDownload, which checks
                // running, will not start a second thread for this entry.
                if(remSubtask == 1){
                	SingleDownloadThread retryThread = new SingleDownloadThread(this, download);
                    download.running = true;
                    retryThread.start();
                    return true;
                }
                File file;
                // A non-empty existing file is resumed; an empty one is deleted and the download
                // starts over with DownloadInitThread, as it does when there is no file path or no
                // file.
                if (download.filePath != null) {
                    file = new File(download.filePath);
                    if (file.exists()) {

                        if (file.length() != 0) {
                            (new DownloadResumeThread(this, download, false, remSubtask)).start();
                            return true;
                        }
                        boolean result = file.delete();
                        Logger.logError("result", "result = " + result);
                    }
                }
                (new DownloadInitThread(this, download, remSubtask)).start();
                return true;
            }
        } else {
            // When downloads are not allowed, a download at status 0, 191 or 190 is set to 193 in
            // memory and in the provider; this returns true although no thread starts.
            if (download.status == 0 || download.status == 191 || download.status == 190) {
                download.status = 193;
                Uri downloadUri = ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, download.downloadId);
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(193));
                getContentResolver().update(downloadUri, values, null, null);
                return true;
            }
        }
        // Reached for a download that was allowed but not ready, or not allowed with a status
        // other than 0, 190 or 191.
        return false;
    }

    /**
     * Updates the content of a download entry in the downloads list, from
     * the data contained in the database.
     * @return true if a thread was started for this download. Returns false
     *         if the file is already downloading, or if it is not ready to run.
     */
    final boolean updateDownload(
        Cursor cursor,
        int index,
        boolean networkUp,
        boolean networkRoaming,
        long now,
        boolean downloadAllowed) {
        // Unlike insertDownload, this reuses the list entry, so its running, pendingFlag and
        // startTime fields keep their values across refreshes.
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        int statusIndex = cursor.getColumnIndexOrThrow("status");
        int numFailedIndex = cursor.getColumnIndexOrThrow("numfailed");
        int remSubtask = cursor.getInt(cursor.getColumnIndex("remsubtask"));
        download.downloadId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        // getCachedString keeps the existing String object when the column text is unchanged, so
        // an unchanged value costs no new String.
        download.uri = getCachedString(download.uri, cursor, "uri");
        download.hint = getCachedString(download.hint, cursor, "hint");
        download.filePath = getCachedString(download.filePath, cursor, "_data");
        download.mimeType = getCachedString(download.mimeType, cursor, "mimetype");
        download.handPaused = cursor.getInt(cursor.getColumnIndexOrThrow("hand_paused"));
        download.totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        // The control write is made while holding the download's monitor, so code synchronizing on
        // the same DownloadInfo sees it under that lock.
        synchronized(download) {
            download.controlState = cursor.getInt(cursor.getColumnIndexOrThrow("control"));
        }
        // Any nonzero control value refreshes notifications and removes this download's own
        // notification.
        if (download.controlState != 0) {
            notifier.refreshNotifications();
            notificationManager.cancel(download.downloadId);
        }
        download.status = cursor.getInt(statusIndex);
        download.numFailed = cursor.getInt(numFailedIndex);
        int method = cursor.getInt(cursor.getColumnIndexOrThrow("method"));
        download.retryAfter = method & 0xfffffff;
        download.redirectCount = method >> 28;
        download.lastModified = cursor.getLong(cursor.getColumnIndexOrThrow("lastmod"));
        download.totalBytes = cursor.getInt(cursor.getColumnIndexOrThrow("total_bytes"));
        download.currentBytes = cursor.getInt(cursor.getColumnIndexOrThrow("current_bytes"));
        download.eTag = getCachedString(download.eTag, cursor, "etag");
        download.scanned = cursor.getInt(cursor.getColumnIndexOrThrow("scaned")) == 1;
        // The same network and permission checks as insertDownload apply; unlike there, nothing is
        // written back when they fail, and false is returned.
        if (download.isAllowed(networkUp, networkRoaming) && downloadAllowed && download.isRetryableAt(now)) {
            Logger.logVerbose("Service spawning thread to handle updated download " + download.downloadId);
            if (download.running) {
                return false;
            }
            // remsubtask 1 or pendingFlag 1 sends the download to SingleDownloadThread, with
            // status 190 written to the provider first and running set before start.
            if(remSubtask == 1 || download.pendingFlag == 1){
            	download.status = 190;
            	ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(download.status));
                getContentResolver().update(ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, download.downloadId),
                        values, null, null);
            	SingleDownloadThread retryThread = new SingleDownloadThread(this, download);
                download.running = true;
                retryThread.start();
                return true;
            }
            // Looks up the download's subtask rows by taskid; a null cursor goes straight to the
            // resume path below.
            Cursor cur = getContentResolver().query(DownloadSubtasks.CONTENT_URI, null, "taskid=?", new String[]{download.downloadId+""}, null);
            if(cur!=null) {
            	// With control 0 and status 193, existing subtask rows make the download fall
            	// through to be resumed; with none, it restarts from scratch.
            	if(download.controlState == 0 && download.status == 193 && cur.getCount() > 0){

            	}
            	else if(download.controlState == 0 && download.status == 193) {
	            	// restartDownload writes status 190 and clears hand_paused before
	            	// DownloadInitThread starts; the cursor is closed on this path too.
	            	restartDownload(download);
	            	DownloadInitThread downloadThread = new DownloadInitThread(this, download, remSubtask);
	                downloadThread.start();
	            	cur.close();
	            	return true;
            	}
            	cur.close();
            }
            // Status 190 is set only in memory here, while the branches above also write it to the
            // provider.
            download.status = 190;
            if (download.running) {
                return false;
            }
            DownloadResumeThread resumeThread = new DownloadResumeThread(this, download, true, remSubtask);
            resumeThread.start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Helper function to set a String field in the download record object.
     * @param current the current value of the String field in the download object
     * @param cursor the cursor whose row we're reading from
     * @param columnName the column name of the field we're restoring
     * @return the updated string value to be set to the download object
     */
    private String getCachedString(String current, Cursor cursor, String columnName) {
        String value;
        int columnIndex = cursor.getColumnIndexOrThrow(columnName);
        // With no cached value there is nothing to compare, so the column is read directly.
        if (current == null) {
            value = cursor.getString(columnIndex);
        } else {
            // cursorBuffer is created on first use and reused across calls.
            if (cursorBuffer == null) {
                this.cursorBuffer = new CharArrayBuffer(128);
            }
            cursor.copyStringToBuffer(columnIndex, cursorBuffer);
            int length = cursorBuffer.sizeCopied;
            // A different length proves the text changed, so the new value is read as a String.
            if (length != current.length())
                value = cursor.getString(columnIndex);
            else {
                if (stringBuffer == null || stringBuffer.sizeCopied < length)
                    stringBuffer = new CharArrayBuffer(length);
                // currentChars must hold at least length chars for getChars.
                char currentChars[] = stringBuffer.data;
                char cursorChars[] = cursorBuffer.data;
                current.getChars(0, length, currentChars, 0);
                // Compares from the last character back to the first, stopping at the first
                // mismatch; i ends at -1 only when every character matches. For current "abc" and
                // column "abd", index 2 differs, so a new String "abd" is built.
                int i = length - 1;
                do {
                    if (i < 0)
                        break;
                    if (currentChars[i] != cursorChars[i])
                        break;
                    i--;
                } while (true);
                if (i < 0)
                    return current;
                value = new String(cursorChars, 0, length);
            }
        }
        return value;
    }

    /**
     * Removes a download from the list and cancels its notification.
     * A running download is marked with status 490 first.
     */
    void removeDownload(int index) {
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        // Status 490 is set only on the in-memory object, which is then dropped; the provider row
        // is not updated here.
        if (download.status == 190)
            download.status = 490;
        notificationManager.cancel(download.downloadId);
        downloads.remove(index);
    }

    /**
     * Returns how long until a download should be retried, or -1 if it has completed.
     */
    final long getTimeUntilRetry(int index, long now) {
        long timeUntilRetry;
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        // A completed status gives -1. Status 193 with numFailed 2, retryAfter 5000, lastModified
        // 1000 and now 3000 gives retryTime 6000 and a wait of 3000.
        if (DownloadQueue.isStatusCompleted(download.status))
            timeUntilRetry = -1L;
        else
        if (download.status != 193)
            timeUntilRetry = 0L;
        else
        if (download.numFailed == 0)
            timeUntilRetry = 0L;
        else {
            long retryTime = download.getNextRetryTime();
            // A retry time already reached gives 0, never a negative wait.
            if (retryTime <= now)
                timeUntilRetry = 0L;
            else
                timeUntilRetry = retryTime - now;
        }
        return timeUntilRetry;
    }

    /**
     * Check if the download has been completed.
     * @return whether the download has been completed.
     */
    final boolean isCompleted(int index) {
        DownloadInfo download = (DownloadInfo) downloads.get(index);
        return download.isComplete();
    }

    /**
     * Marks the download as running again and clears its hand-paused flag.
     * Also update the corresponding database record.
     */
    void restartDownload(DownloadInfo download) {
    	 // Both columns go to the provider in one update; the in-memory handPaused field keeps its
    	 // value until updateDownload reads the row again.
    	 download.status = 190;
    	ContentValues values = new ContentValues();
        values.put("hand_paused", 0);
        values.put("status", Integer.valueOf(download.status));
        getContentResolver().update(ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, download.downloadId),
                values, null, null);
    }

    /**
     * Lowercases a MIME type and strips any parameters after ';'.
     */
    String normalizeMimeType(String type) {
        String result = null;
        try {
            // Locale.ENGLISH keeps lowercasing independent of the device locale. " Text/HTML;
            // charset=UTF-8" gives "text/html", but spaces before the ';' stay, so "text/html ;q"
            // gives "text/html ".
            result = type.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = result.indexOf(';');
            if (semicolonIndex != -1) {
                result = result.substring(0, semicolonIndex);
            }
        }
        catch (final Exception ex) {
            // Any exception, such as one from a null type, yields null.
            result = null;
        }
        return result;
    }
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
    String key) {
    	// Only the download-count key is handled; the new limit replaces the static AppInfo value
    	// at once, and non-numeric text throws NumberFormatException as in onCreate.
    	if("downloadnum".equals(key)){
    		String downloadNum = sharedPreferences.getString(key,"2");
            AppInfo.maxConcurrentDownloads = Integer.parseInt(downloadNum);
    	}
    }
}
