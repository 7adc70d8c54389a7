/*
 * In-memory copy of one row of the downloads provider, built and refreshed by DownloadService from
 * cursor data. The readiness checks combine controlState, status, the failure count and a retry
 * delay. getNextRetryTime supplies the backoff time that those checks compare against the current
 * time.
 */
package com.obsatix.app.downloading;

import com.obsatix.app.util.Logger;

/**
 * Info about a particular download, as well as utility methods operating on it.
 */
class DownloadInfo {
	public int downloadId;//任务ID
	public String uri;//下载网络地址
	public String hint;
	public String filePath;//文件路径名称
	public String mimeType;
	/**
	 * A value of 1 makes isReadyAt and isRetryableAt return false whatever the status.
	 */
	public int controlState;
	public int status;//下载状态
	public int numFailed;
	/**
	 * Low 28 bits of the provider's method column; when positive it is a fixed delay added to
	 * lastModified.
	 */
	public int retryAfter;
	public int redirectCount;
	public long lastModified;//最后修改时间
	public int totalBytes;//总字节数
	public int currentBytes;//已下载字节数
	public String eTag;
	/**
	 * Volatile so a write from one thread is seen by others; the service sets it before starting
	 * SingleDownloadThread.
	 */
	public volatile boolean running;
	public boolean scanned;
	public int handPaused; // pause by user's operation
	public long startTime;
	public boolean started;
	public int pendingFlag;
	public int subtaskCount; // 1 once the server refused ranged requests

    public DownloadInfo(int downloadId, String uri, String hint, String filePath, String mimeType,
            int controlState, int status, int numFailed, int retryAfter,
            int redirectCount, long lastModified, int totalBytes, int currentBytes,
            String eTag, boolean scanned) {
        this.downloadId = downloadId;
        this.uri = uri;
        this.hint = hint;
        this.filePath = filePath;
        this.mimeType = mimeType;
        this.controlState = controlState;
        this.status = status;
        this.numFailed = numFailed;
        this.retryAfter = retryAfter;
        this.redirectCount = redirectCount;
        this.lastModified = lastModified;
        this.totalBytes = totalBytes;
        this.currentBytes = currentBytes;
        this.eTag = eTag;
        this.scanned = scanned;
        startTime = 0;
        started = false;
    }

    /**
     * Returns the time when a download should be retried.
     */
    public long getNextRetryTime() {
        // A positive retryAfter wins over the backoff. Otherwise the delay is a random 1000 to
        // 2000, times 30, doubled per earlier failure: numFailed 2 and a draw of 500 give
        // 1500*30*2 = 90000 after lastModified. isReadyAt, isRetryableAt and getTimeUntilRetry
        // check numFailed == 0 before calling this.
        if (retryAfter > 0) {
            return lastModified + retryAfter;
        }
        long when = lastModified +
        (DownloadHelpers.random.nextInt(1001) + 1000) *
        30 * (1 << (numFailed - 1));
        return when;
    }

    /**
     * Logs the roaming flag and returns whether the network is online.
     */
    public boolean isAllowed(boolean isNetworkOnline, boolean isNetworkRoaming) {
    	Logger.logInfo("","" + isNetworkRoaming);
    	return isNetworkOnline;
    }
    /**
     * Statuses 0, 190 and 191 are ready at once; 193 is ready with no failures, or once the retry
     * time has passed.
     */
    public boolean isReadyAt(long now) {
        if (controlState == 1) {
            return false;
        }
        if (status == 0) {
            return true;
        }
        if (status == 191) {
            return true;
        }
        if (status == 190) {
            return true;
        }
        if (status == 193) {
            if (numFailed == 0) {
                return true;
            }
            long when = getNextRetryTime();
            return (when < now);
        }
        return false;
    }

    /**
     * Same as isReadyAt except that status 190 is not accepted, so updateDownload does not restart
     * a download already at 190.
     */
    public boolean isRetryableAt(long now) {
        if (controlState == 1) {
            return false;
        }
        if (status == 0) {
            return true;
        }
        if (status == 191) {
            return true;
        }
        if (status == 193) {
            if (numFailed == 0) {
                return true;
            }
            long when = getNextRetryTime();
            return (when < now);
        }
        return false;
    }

    public boolean isComplete() {
        return DownloadQueue.isStatusCompleted(status);
    }
}
