/*
 * Streams an audio track over HTTP into one fixed cache file on a worker thread, while a
 * MediaPlayer plays that same file as it fills. startStreaming launches the thread that runs
 * download. download estimates the duration from the first frame header and writes the body chunk
 * by chunk; after each chunk, pauseResumeCheck creates the player once 128 KB are on disk, or
 * pauses and resumes it around rebuffering. onDownloadComplete retries short downloads, or marks
 * the track complete and may move it into the library through saveToLibrary. State is shared with
 * the owning service through its fields and static flags, above all playbackPending, which the
 * scan and download loops check so they can stop early.
 */
package com.obsatix.mmdhoopoe.player.service;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.obsatix.search.tasks.NetworkUtil;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CacheUris;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.mmdhoopoe.library_manager.HistoryUris;
import com.obsatix.mmdhoopoe.player.storage.StoragePaths;
import com.obsatix.app.util.AppUtils;
import com.obsatix.app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class StreamingDownloader {

    /**
     * Owning service. Its fields (lastPosition, streamPosition, startSuppressed, reachedDataEnd,
     * active, currentTrack) carry state between this class and the listeners.
     */
    final StreamingMediaPlaybackService service;
    /**
     * Caller-supplied total time, only forwarded in the preload-complete broadcast.
     */
    private int totalTime;

    public StreamingDownloader(StreamingMediaPlaybackService service) {
        this.service = service;
        this.mediaPlayer = null;
        this.nearEnd = false;
        this.kbRead = 0;
        this.completionListener = new PlaybackCompletionListener(this);
        this.errorListener = new PlaybackErrorListener(this);
    }

    /**
     * Duration in milliseconds estimated from a frame header and the content length, or -1 when no
     * usable header is found; the completion listener and updateProgress compare positions against
     * it.
     */
    int durationMs;
    MediaPlayer mediaPlayer;
    /**
     * Stays open for the whole download loop and is closed when the loop ends or a write fails.
     */
    private RandomAccessFile cacheWriter;
    File cacheFile;
    /**
     * Length reported by the server minus 8192, or negative when the server sends none. It is used
     * to pre-size the file, to compute load progress and to decide whether the download is
     * complete.
     */
    private int contentLength;
    private int bitrate;
    private Thread downloadThread;
    /**
     * 0 while an attempt runs, 1 once complete, and -1 after a failure that ends streaming; the
     * completion listener treats -1 as a load error.
     */
    int downloadStatus;
    /**
     * kbRead at the moment a rebuffer pause began; playback resumes 100 KB later.
     */
    private int pausedAtKb;
    /**
     * Whole kilobytes written so far, rounded down from the byte count.
     */
    private int kbRead;
    int readCount;
    /**
     * Set by updateProgress once playback comes within 4 seconds of durationMs, so the completion
     * listener can treat the end as real.
     */
    boolean nearEnd;
    private long lastUpdateTime;
    MediaScannerConnection mediaScanner;
    /**
     * Bytes written to the cache file. The count survives across retries, so a new connection can
     * skip what is already stored.
     */
    private int totalBytesRead;
    /**
     * Created once and attached to each player this instance creates or resets.
     */
    final MediaPlayer.OnCompletionListener completionListener;
    final MediaPlayer.OnErrorListener errorListener;


    /**
     * Resets the per-track state and starts a new download thread, then returns at once. Setting
     * lastPosition back to 0 makes download discard any old cache file and start a fresh retry
     * count.
     */
    public void startStreaming(String downloadUrl, int duration, int totalTime) {
        Logger.logInfo("", "" + duration);
        service.lastPosition = 0;
        this.nearEnd = false;
        this.readCount = 0;
        Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_HIDDEN_PROGRESS);
        service.sendBroadcast(intent);
        this.totalTime = totalTime;
        this.mediaPlayer = null;
        Runnable downloadTask = new DownloadRunnable(this, downloadUrl);
        this.downloadThread = new Thread(downloadTask);
        this.downloadThread.start();
    }

    /**
     * Raising playbackPending first is what makes the download loop and the duration scan stop.
     * The method then polls once a second until the worker thread ends, and stops waiting if the
     * calling thread is interrupted.
     */
    void waitForThread() {
        StreamingMediaPlaybackService.playbackPending = true;
        boolean interrupted = false;
        while (!interrupted && !this.isThreadDone()) {
            try {
                Thread.sleep(1L * 1000L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
                interrupted = true;
            }

        }
    }

    /**
     * Also reports true when no thread was ever started.
     */
    boolean isThreadDone() {
        if (this.downloadThread == null)
            return true;
        if (this.downloadThread.isAlive())
            return false;
        return true;
    }

    /**
     * Scans up to contentLength minus 12 bytes for a frame header, using a sliding 12-byte window,
     * and returns on the first header whose bitrate and sample-rate entries are both nonzero.
     * Returns -1 when playbackPending is raised or no such header is found; with a negative
     * contentLength the loop never runs.
     */
    public int estimateDurationMs(InputStream stream, int contentLength) throws IOException {
        int sampleRate;
        int bitrateMpeg1[] = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
        int bitrateMpeg2[] = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};
        int sampleRateMpeg1[] = {44100, 48000, 32000, 0};
        int sampleRateMpeg2[] = {22050, 24000, 16000, 0};
        byte buf[] = new byte[12];
        // Number of valid bytes currently held in buf
        int readCount = 0;
        int position = 0;
        while (position < contentLength - 12) {
            if (StreamingMediaPlaybackService.playbackPending)
                return -1;
            // Refills the window to exactly 12 bytes, since a read may return fewer bytes than
            // asked.
            while (readCount < 12) {
                readCount += stream.read(buf, readCount, 12 - readCount);
            }
            // Find the first 0xFF byte, which may start a frame header
            int syncIndex = 0;
            while (syncIndex < 12) {
                if (buf[syncIndex] == -1)
                    break;
                syncIndex++;
            }
            // The window does not start with 0xFF, so the bytes before the first 0xFF are dropped.
            // If the window holds none, syncIndex is 12, the copy is empty and all 12 bytes are
            // discarded.
            if (syncIndex > 0) {
                System.arraycopy(buf, syncIndex, buf, 0, 12 - syncIndex);
                position += syncIndex;
                readCount = 12 - syncIndex;
                continue;
            }
            // The second byte chooses which pair of tables applies. Any other value means this
            // 0xFF is not a usable header, so the window moves on by one byte.
            byte version;
            if (buf[1] == -6 || buf[1] == -5)
                version = 1;
            else if (buf[1] == -14 || buf[1] == -13) {
                version = 2;
            } else {
                System.arraycopy(buf, 1, buf, 0, 11);
                position++;
                readCount = 11;
                continue;
            }
            if (version == 1) {
                // Bits 4 to 7 of the third byte index the bitrate table and bits 2 to 3 index the
                // sample-rate table. The sample rate serves only to reject the zero entries.
                this.bitrate = bitrateMpeg1[(buf[2] & 0xf0) >> 4];
                sampleRate = sampleRateMpeg1[(buf[2] & 0x0c) >> 2];
            } else {
                this.bitrate = bitrateMpeg2[(buf[2] & 0xf0) >> 4];
                sampleRate = sampleRateMpeg2[(buf[2] & 0x0c) >> 2];
            }
            if (this.bitrate != 0 && sampleRate != 0) {
                // Example: contentLength 4,000,000 and bitrate 128 give 4000 * 8 * 1000 / 128 =
                // 250,000 ms. Dividing by 1000 first keeps the product within int for lengths up
                // to about 268 MB.
                return contentLength / 1000 * 8 * 1000 / this.bitrate;
            }
            // A header with a zero table entry is skipped by two bytes before the search goes on.
            System.arraycopy(buf, 2, buf, 0, 10);
            position += 2;
            readCount = 10;
        }
        return -1;
    }

    /**
     * Runs on the worker thread, and again nested inside onDownloadComplete for each retry. A
     * connection failure, a non-200 reply or a file error broadcasts ACTION_URL_ERROR and returns.
     * A failure while reading ends the loop as if the stream had ended, and onDownloadComplete
     * then decides whether to retry.
     */
    public void download(String downloadUrl) {

        // Reset on every attempt, so a retry starts without a failure status.
        this.downloadStatus = 0;

        // A stop requested before the attempt begins leaves no file and sends no broadcast.
        if (StreamingMediaPlaybackService.playbackPending) {
            return;
        }

        InputStream inputStream = null;
        try {
            URL url = new URL(downloadUrl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Request parameters
            urlConnection.setConnectTimeout(15000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("Cookie", "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSOKEY");
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode != 200) {
                Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
                service. sendBroadcast(intent);
                return;
            }
            if (StreamingMediaPlaybackService.playbackPending) return;
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            this.contentLength = urlConnection.getContentLength();
            // The stored length is 8192 below the header value. A missing header (-1) becomes
            // -8193, which skips pre-sizing and the duration scan and makes every finished
            // download count as complete.
            this.contentLength = this.contentLength - 8192;
            // The duration scan reads from a mark on the same stream; the reset gives its bytes
            // back to the cache file, and mark(0) lets the buffer go once they are read.
            inputStream.mark(Math.max(this.contentLength, 0));
            this.durationMs = estimateDurationMs(inputStream, this.contentLength - 128);
            inputStream.reset();
            inputStream.mark(0);

        } catch (MalformedURLException e) {
            downloadStatus = -1;
            e.printStackTrace();
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
            service. sendBroadcast(intent);
            return;
        } catch (IOException ex) {
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
            service. sendBroadcast(intent);
            return;
        } catch (Exception exx) {
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
            service. sendBroadcast(intent);
            exx.printStackTrace();
            return;
        }
        if (inputStream == null) {
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
            service. sendBroadcast(intent);
            return;
        }
        new File(StoragePaths.getCachePath()).mkdirs(); // a folder, not a file
        String basePath = StoragePaths.getCachePath();
        // One fixed cache file name is reused for every track, so any earlier partial download is
        // deleted first; a retry goes on writing the track's own file, which the player reads.
        this.cacheFile = new File(basePath + "/" + "downloadingMedia_.dat");
        if (this.cacheFile.exists() && service. lastPosition == 0) {
            boolean result = this.cacheFile.delete();
            Logger.logError("result", "result = " + result);
        }
        try {
            // rw mode keeps the existing bytes, so a retry can seek and write on into the same
            // file.
            this.cacheWriter = new RandomAccessFile(this.cacheFile, "rw");
            // Pre-sizing the file lets the player see the full expected length while it is still
            // being filled; without a Content-Length the file grows as it is written.
            if (this.contentLength > 0) {
                this.cacheWriter.setLength(this.contentLength);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (this.cacheWriter != null) this.cacheWriter.close();
            } catch (IOException ignored) {
            }
            if (ex.getMessage() != null && ex.getMessage().contains("sdcard is unwriteable")) {
                Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
                service. sendBroadcast(intent);
                return;
            }
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
            service. sendBroadcast(intent);
            return;
        }
        try {
            int bytesReadFromBuffer = 0;
            int bytesRead = 0;
            // Each read takes at most 32786 bytes, so with the 840-byte threshold below, the pause
            // and progress checks run after almost every read.
            byte buffer[] = new byte[32786];
            // A nonzero lastPosition means a retry; the bytes already written are skipped on the
            // new stream, and writing continues in the file where the skipped bytes end.
            if (service. lastPosition != 0) {
                // skip may return fewer bytes than asked. Writing resumes at the count it
                // returned, and totalBytesRead is cut back to that count, so the file and the
                // stream stay aligned.
                long result = inputStream.skip(this.totalBytesRead);
                Logger.logError("result", "result = " + result);
                this.cacheWriter.seek(result);
                this.totalBytesRead = (int) result;
            }
            do {
                // A stop request discards the partial file. The code after the loop then sends
                // nothing further, because the flag is still set.
                if (StreamingMediaPlaybackService.playbackPending) {
                    boolean result = this.cacheFile.delete();
                    Logger.logError("result", "result = " + result);
                    break;
                }
                int bytesReadFromIS;
                try {
                    bytesReadFromIS = inputStream.read(buffer);
                } catch (Exception ignored) {
                    bytesReadFromIS = 0;
                }
                // A return of 0 or -1, or a read exception mapped to 0, ends the loop;
                // completeness is judged afterwards from the byte count.
                if (bytesReadFromIS <= 0) break;
                try {
                    cacheWriter.write(buffer, 0, bytesReadFromIS);
                    bytesReadFromBuffer += bytesReadFromIS;
                    // On a retry, continue counting from the bytes already read
                    if (service. lastPosition != 0) {
                        bytesRead = this.totalBytesRead;
                    }
                    // Example on a retry: a base of 300,000 plus a 32,786-byte read gives 332,786,
                    // which becomes the base for the next read.
                    bytesRead += bytesReadFromIS;
                    this.totalBytesRead = bytesRead;
                    this.kbRead = bytesRead / 1024;
                    // The checks run once more than 840 bytes have arrived since the last check.
                    if (bytesReadFromBuffer > 840) {
                        this.pauseResumeCheck();
                        // Progress is broadcast only while the count lies strictly between 0 and
                        // the stored length; the final value is sent after the loop.
                        if (bytesRead < this.contentLength && bytesRead > 0) {
                            this.broadcastLoadProgress();
                        }
                        bytesReadFromBuffer = 0;
                    }
                } catch (Exception writeException) {
                    writeException.printStackTrace();
                    this.cacheWriter.close();
                    Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_URL_ERROR);
                    service. sendBroadcast(intent);
                    return;
                }
            }
            while (true);
            inputStream.close();
            this.cacheWriter.close();
            // With no stop requested, the final progress goes out and then onDownloadComplete
            // judges completeness. If a stop arrives between the two checks, the download is still
            // finished and the cache file is deleted.
            if (!StreamingMediaPlaybackService.playbackPending) {
                broadcastLoadProgress();
                if (!StreamingMediaPlaybackService.playbackPending) {
                    this.onDownloadComplete();
                } else {
                    this.onDownloadComplete();
                    if (cacheFile.exists()) {
                        boolean result = this.cacheFile.delete();
                        Logger.logError("result", "result = " + result);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from the download loop after each batch of written data. Until a player exists, it
     * only waits for 128 KB (131,072 bytes) on disk and then creates one. After that it records
     * the playback position and drives a two-state rebuffer cycle through the service flags.
     * Example: playback reaches the end of the data at 512 KB, so the player pauses and progress
     * is shown; at 612 KB playback restarts and progress is hidden.
     */
    private void pauseResumeCheck() {
        try {
            if (this.mediaPlayer == null) {
                // The return below also skips the rebuffer logic on this call, even right after
                // the player is created.
                if (this.kbRead >= 128) {
                    try {
                        this.initMediaPlayer();
                    } catch (Exception exception) {
                        // Catch and print the exception so we can keep running the thread.
                        Logger.logErrorWithException(this.getClass().getName(), "Error copying buffered content.", exception);
                    }
                }
                return;
            }

            // A zero position is not recorded, so a seek target saved earlier is not overwritten
            // before playback begins.
            if (this.mediaPlayer.getCurrentPosition() > 0) {
                // streamPosition holds a playback position in milliseconds, which the
                // completion listener later seeks back to.
                service. streamPosition = this.mediaPlayer.getCurrentPosition();
            }


            // reachedDataEnd is set by the completion listener when playback reaches the end of the
            // written data; startSuppressed marks that a rebuffer pause is already in effect.
            if (service. startSuppressed || service. reachedDataEnd) {
                // First call after the end of data: show progress, pause, and remember how far the
                // buffer had reached.
                if (!service. startSuppressed) {

                    Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_SHOW_PROGRESS);
                    service. sendBroadcast(intent);


                    service. startSuppressed = true;
                    if (this.mediaPlayer.isPlaying()) {
                        this.mediaPlayer.pause();
                    }
                    // The resume below restarts the player only while active is set, as it is
                    // here.
                    service. active = true;
                    pausedAtKb = kbRead;
                } else {
                    int bufferDiff = kbRead - pausedAtKb;
                    // Resumes once 100 KB more have been written since the pause.
                    if (bufferDiff >= 100) {
                        service. reachedDataEnd = false;
                        if (!this.mediaPlayer.isPlaying() && service. active) {
                            this.mediaPlayer.start();
                        }
                        service. startSuppressed = false;

                        long current = System.currentTimeMillis();

                        Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_HIDDEN_PROGRESS);
                        service. sendBroadcast(intent);


                        if (lastUpdateTime == 0) {
                            lastUpdateTime = current;
                        } else if (current - lastUpdateTime > 1000) {
                            lastUpdateTime = current;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Creates the player on the download thread and prepares it synchronously on the partly
     * written cache file, then starts playback and the progress loop. The field is assigned before
     * prepare, so after a failure it stays non-null and later checks do not create another player.
     */
    private void initMediaPlayer() {
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.reset();
            this.mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            this.mediaPlayer.setOnErrorListener(this.errorListener);
            this.mediaPlayer.setOnCompletionListener(this.completionListener);

            // The MediaPlayer plays the cache file that is still being written
            // through the RandomAccessFile.
            //
            this.mediaPlayer.setDataSource(this.cacheFile.getAbsolutePath());

            // Initialize the media player.
            //
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            notifyPrepared();
        }
        catch (Exception ex) {
            // If there is an error, log the complete stack trace
            // and notify the listeners.
            Logger.logErrorWithException(getClass().getName(), "Error initializing the MediaPlayer.", ex);
            ex.printStackTrace();
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_MEDIAPLAYER_ERROR_PREFIX);
            service. sendBroadcast(intent);
            return;
        }
    }

    /**
     * Sends an Intent with the current download progress
     */
    private void broadcastLoadProgress() {
        Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_LOADING_DATA);

        // Percent of the stored length. For example, kbRead 2000 against 4,096,000 bytes gives
        // 2,048,000 / 4,096,000 * 100 = 50. Because kbRead counts whole kilobytes, the value can
        // trail the real count by up to 1023 bytes.
        float loadProgress = ((float) (kbRead * 1024) / this.contentLength) * 100;

        intent.putExtra("total_kb_read", kbRead);
        intent.putExtra("load_progress", loadProgress);
        service. sendBroadcast(intent);
    }

    /**
     * Starts the progress updates and notifies listeners that playback has been prepared
     */
    private void notifyPrepared() {
        // The first updateProgress call runs on the download thread; each later call is posted to
        // the main handler.
        if (!StreamingMediaPlaybackService.playbackPending) {
            this.updateProgress();
            Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_PRELOAD_COMPLETE);
            intent.putExtra("total_time", this.totalTime);
            service. sendBroadcast(intent);
        }
    }

    /**
     * Called once the worker thread has stopped reading. Retries an incomplete download,
     * otherwise finishes the fully downloaded file.
     */
    private void onDownloadComplete() {
        // Example: a stored length of 4,991,808 with 4,990,000 bytes written leaves 1,808, within
        // the 4096-byte allowance, so the file counts as complete. An incomplete download waits 2
        // seconds before the network is checked.
        if ((contentLength - totalBytesRead) > 4096 && !StreamingMediaPlaybackService.playbackPending) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            int networkType = NetworkUtil.getNetworkType(service.context);
            switch (networkType) {
                // Network type 0 ends streaming: the partial file is deleted, the status becomes
                // -1 and a toast is posted to the main thread.
                case 0:
                    // 0 Not Connected
                    if (cacheFile.exists()) {
                        boolean result = cacheFile.delete();
                        Logger.logError("result", "result = " + result);
                    }
                    downloadStatus = -1;
                    service. mainHandler.post(new NetErrorToast(this));
                    break;
                default:
                    // lastPosition counts retries and also tells download to keep and extend the
                    // existing file. Starting from 0, this allows two retries, three attempts in
                    // all, before the status becomes -1. Each retry fetches service.currentUrl and
                    // runs nested on this same thread.
                    service. lastPosition++;
                    if (service. lastPosition < 3) {
                        download(service. currentUrl);
                    } else {
                        downloadStatus = -1;
                    }
                    break;
            }
            return;
        }
        // Reached when the file is complete, or when a stop was requested.
        downloadStatus = 1;
        if (service. parentSaveEnabled) {
            saveToLibrary();
        }

        Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_DOWNLOAD_COMPLETE);
        service. sendBroadcast(intent);


        Logger.logError(this.getClass().getName(), "fireDataFullyLoaded");
        // playlistFinished tells the completion listener that the whole file is on disk, so the
        // end of playback is either the true end or a point at which to reload.
        StreamingMediaPlaybackService.playlistFinished = true;
        Intent loadCompleteIntent = new Intent(StreamingMediaPlaybackService.ACTION_LOAD_COMPLETE);
        loadCompleteIntent.putExtra("total_kb_read", kbRead);
        service. sendBroadcast(loadCompleteIntent);
    }


    /**
     * Posts the playback progress to the listeners and reschedules itself every second
     * on the main handler
     */
    final void updateProgress() {
        // Example: durationMs 250,000 and a position of 125,000 ms give play_progress 50.
        // Rescheduling stops once the position passes durationMs or a stop is requested; when
        // durationMs is -1, that already happens on the first call.
        try {
            if (this.mediaPlayer != null) {
                float currentPosition = this.mediaPlayer.getCurrentPosition();
                // Once set, nearEnd stays true until startStreaming clears it.
                if (Math.abs(this.durationMs - currentPosition) < 4000)
                    this.nearEnd = true;
                if (this.mediaPlayer.isPlaying()) {
                    currentPosition = this.mediaPlayer.getCurrentPosition();
                }
                if (this.mediaPlayer.isPlaying()) {
                    // After the download completes, load progress is sent again with each play
                    // update.
                    if (StreamingMediaPlaybackService.playlistFinished) {
                        broadcastLoadProgress();
                    }

                    Intent intent = new Intent(StreamingMediaPlaybackService.ACTION_PLAY_PROGRESS);
                    intent.putExtra("play_progress", (currentPosition / durationMs) * 100);
                    service. sendBroadcast(intent);

                }
                ProgressUpdater progressUpdater = new ProgressUpdater(this);
                if (currentPosition <= durationMs) {
                    if (!StreamingMediaPlaybackService.playbackPending) {
                        service. mainHandler.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        } catch (Exception ex) {
            Logger.logErrorWithException("BBB", "", ex);
        }
    }

    /**
     * The estimate is exposed only once a player exists; before that, callers get 0.
     */
    public int getDurationMs() {
        if (this.mediaPlayer != null) {
            return this.durationMs;
        } else
            return 0;
    }

    public int getPosition() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getCurrentPosition();
        } else
            return 0;
    }

    /**
     * Both channels get the same volume; calls made before a player exists are ignored.
     */
    public void setVolume(float leftVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, leftVolume);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return this.mediaPlayer;
    }


    /**
     * Moves the finished cache file into the library and records it through content providers.
     * With saving on (preference issave, default true), the file is renamed into the download
     * directory as title.mp3 unless that name already exists. With saving off, it becomes
     * title.dat in the cache directory. A title that would resolve outside its directory is not
     * moved. Here the unqualified cacheFile is the local title.dat path, while this.cacheFile is
     * the downloaded file.
     */
    private void saveToLibrary() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(service.context);
        service. saveEnabled = sharedPreferences.getBoolean("issave", true);
        if (service. currentTrack != null) {
            String songName = service. currentTrack.getTitle().trim();
            String saveDir = StoragePaths.getDownloadPath(service.context) + "/";
            String cacheDir = StoragePaths.getCachePath() + "/";
            File saveFile = new File(saveDir + songName + ".mp3");
            File cacheFile = new File(cacheDir + songName + ".dat");
            boolean saveFileInDir = isInsideDir(saveDir, saveFile);
            boolean cacheFileInDir = isInsideDir(cacheDir, cacheFile);
            boolean isSave = false;
            boolean isCache = false;
            Logger.logError("BBB", "STREAMING:isSave" + service. saveEnabled);
            if (service. saveEnabled) {
                Logger.logInfo("AAA", "STREAMING:isSave1" + saveFile);
                if (saveFileInDir && !saveFile.exists()) {
                    isSave = this.cacheFile.renameTo(saveFile);
                }
            } else if (cacheFileInDir) {
                isCache = this.cacheFile.renameTo(cacheFile);
            }
            // The scanner connects for the .mp3 path whatever the outcome of the rename.
            this.mediaScanner = new MediaScannerConnection(service.context, new MediaScanClient(this, saveFile));
            this.mediaScanner.connect();
            if (isSave) {
                if (service. currentTrack != null) {
                    // A track already known by its data URL only gets its history row updated.
                    // That return also skips clearing currentTrack at the end.
                    Cursor songCursor = service.getContentResolver().query(AllSongUris.baseUri, new String[]{"_id"}, "m_data_url = ?", new String[]{service. currentTrack.getUrl()}, null);
                    if (songCursor != null) {
                        if (songCursor.moveToFirst()) {
                            ContentValues values = new ContentValues();
                            int id = songCursor.getInt(songCursor.getColumnIndex("_id"));
                            songCursor.close();
                            values.put("m_sid", id);
                            values.put("hp_songname", service. currentTrack.getTitle());
                            values.put("hp_atist", service. currentTrack.getArtist());
                            values.put("hp_album", service. currentTrack.getAlbumName());
                            values.put("hp_fpath", service. currentTrack.getFilePath());
                            values.put("hp_timestamp", System.currentTimeMillis());
                            service.getContentResolver().update(HistoryUris.baseUri, values, "m_sid = ? ", new String[]{id + ""});
                            return;
                        } else if (songCursor != null) {
                            songCursor.close();
                        }
                    }
                    service. currentTrack.setFilePath(saveFile.toString());
                    service. currentTrack.setFileSize(this.contentLength);
                    service. currentTrack.setDuration(this.durationMs);
                    ContentValues values = new ContentValues();
                    values.put("m_title", service. currentTrack.getTitle());
                    values.put("m_artist", service. currentTrack.getArtist());
                    values.put("m_album", service. currentTrack.getAlbumName());
                    values.put("m_fpath", service. currentTrack.getFilePath());
                    values.put("m_data_url", service. currentTrack.getUrl());
                    values.put("r_duration", service. currentTrack.getDuration());
                    Uri insertedUri = service.getContentResolver().insert(AllSongUris.baseUri, values);
                    // The new row id is read from the last segment of the returned URI. When it is
                    // -1, only a toast is shown and no history or download rows are written.
                    int songId = Integer.parseInt(insertedUri.getLastPathSegment());
                    if (songId != -1) {
                        values = new ContentValues();
                        values.put("m_sid", songId);
                        values.put("hp_songname", service. currentTrack.getTitle());
                        values.put("hp_atist", service. currentTrack.getArtist());
                        values.put("hp_album", service. currentTrack.getAlbumName());
                        values.put("hp_fpath", service. currentTrack.getFilePath());
                        values.put("hp_timestamp", System.currentTimeMillis());
                        service.getContentResolver().insert(HistoryUris.baseUri, values);
                        values = new ContentValues();
                        values.put("songname", service. currentTrack.getTitle());
                        values.put("atist", service. currentTrack.getArtist());
                        values.put("album", service. currentTrack.getAlbumName());
                        values.put("fpath", service. currentTrack.getFilePath());
                        values.put("d_url", service. currentTrack.getUrl());
                        values.put("m_sid", songId);
                        values.put("d_duration", service. currentDuration);
                        try {
                            service.context.getContentResolver().insert(DownloadedUris.baseUri, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent("download_complete");
                        service.context.sendBroadcast(intent);
                    } else {
                        service. mainHandler.post(new DatabaseErrorToast(this));
                    }
                }
            } else {
                // If the file was not moved into the download directory, the downloaded file is
                // deleted. After a successful move into the cache directory, nothing remains at
                // the old path, so this delete finds nothing.
                boolean result = this.cacheFile.delete();
                Logger.logError("result", "result = " + result);
                // Only a successful move into the cache directory adds a cache row, stamped with
                // the time of caching.
                if (isCache) {
                    ContentValues values = new ContentValues();
                    values.put("songname", service.currentTrack.getTitle());
                    values.put("atist", service.currentTrack.getArtist());
                    values.put("album", service.currentTrack.getAlbumName());
                    values.put("d_url", service.currentTrack.getUrl());
                    values.put("d_duration", this.durationMs);
                    values.put("d_cachtime", System.currentTimeMillis());
                    values.put("fpath", cacheFile + "");
                    service.getContentResolver().insert(CacheUris.baseUri, values);
                }
            }
        }
        service. currentTrack = null;
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the check.
     * The separator appended to the directory keeps /music from matching /music2/a.mp3. If either
     * path cannot be resolved, the answer is false and the file is not moved.
     */
    private static boolean isInsideDir(String dirPath, File file) {
        try {
            String base = new File(dirPath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
