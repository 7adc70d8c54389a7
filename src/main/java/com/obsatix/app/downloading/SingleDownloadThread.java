/*
 * Streams one HTTP response into the task's file and records the outcome as updates to its
 * DownloadQueue row. run first settles the resume offset, follows redirects by hand and judges the
 * status code; only then does it pick or create the file, so a new file's name can draw on the
 * response headers. Between reads, the copy loop checks DownloadHelpers.isStopped on the shared
 * DownloadInfo. Every exit except a stopped task that already has an error status leaves a status
 * in values, including the early returns, and the finally block writes it once. The running flag
 * on info is set on entry and cleared in finally.
 */
package com.obsatix.app.downloading;

import android.content.ContentUris;
import android.content.ContentValues;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a whole task over one connection: single-part tasks (remsubtask 1) and tasks whose
 * server refused ranged requests. It resumes at current_bytes with a Range request where ranges
 * are allowed, follows up to five redirects, stops with 193 when the task is paused (control 1),
 * and parks network failures as 193 with numfailed raised so the service retries after a backoff.
 */
class SingleDownloadThread extends Thread {
    /**
     * Network failures a task may have: numFailed 3 gives 4 and a retry, while numFailed 4 gives 5
     * and final status 495.
     */
    static final int MAX_RETRIES = 5;

    final DownloadService service;
    final DownloadInfo info;
    /** Bytes of the file written so far. */
    private long done;

    SingleDownloadThread(DownloadService service, DownloadInfo info) {
        super();
        this.service = service;
        this.info = info;
    }

    @Override
    public void run() {
        info.running = true;
        // later resumes of this task come back to this thread, not to the part threads
        info.pendingFlag = 1;
        ContentValues values = new ContentValues();
        DownloadHttpClient client = DownloadHttpClient.newInstance(null);
        RandomAccessFile out = null;
        try {
            File file = info.filePath != null ? new File(info.filePath) : null;
            // Resumes only when the file is still there and the task is not single-part; a
            // single-part task always starts at byte 0, so no Range header is sent for it.
            done = file != null && file.exists() && info.subtaskCount != 1 ? info.currentBytes : 0;
            String url = info.uri;
            HttpResponse response;
            int redirects = 0;
            while (true) {
                HttpGet request = new HttpGet(url);
                request.addHeader("Cookie", "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
                if (done > 0) {
                    request.addHeader("Range", "bytes=" + done + "-");
                }
                response = client.execute(request);
                int code = response.getStatusLine().getStatusCode();
                Header location = response.getFirstHeader("Location");
                // Leaves the loop on any non-redirect code, or on a redirect without Location,
                // which then falls through to the status check below.
                if ((code != 301 && code != 302 && code != 303 && code != 307) || location == null) {
                    break;
                }
                // Releases the redirect response's connection before the next request goes out on
                // the same client.
                request.abort();
                if (++redirects > 5) {
                    throw new RedirectException();
                }
                // Resolves a relative Location against the current URL, so each hop builds on the
                // one before.
                url = new URI(url).resolve(new URI(location.getValue())).toString();
            }
            int code = response.getStatusLine().getStatusCode();
            if (code == 200) {
                // the whole file comes again
                done = 0;
            } else if (code != 206) {
                // Any code besides 200 and 206 ends the run: 4xx and 5xx are kept as they are, and
                // others such as 304 become 494. The return still passes through finally, which
                // writes this status.
                values.put("status", Integer.valueOf(code >= 400 && code < 600 ? code : 494));
                return;
            }
            Header lengthHeader = response.getFirstHeader("Content-Length");
            // For a 206 the header covers only the rest of the file: resuming at 1000 with
            // Content-Length 4000 gives total 5000. Without the header, total is -1, meaning
            // unknown.
            long total = lengthHeader != null ? done + Long.parseLong(lengthHeader.getValue().trim()) : -1;
            if (file == null) {
                String mimeType = service.normalizeMimeType(info.mimeType);
                Header typeHeader = response.getFirstHeader("Content-Type");
                if (mimeType == null && typeHeader != null) {
                    mimeType = service.normalizeMimeType(typeHeader.getValue());
                }
                Header disposition = response.getFirstHeader("Content-Disposition");
                Header contentLocation = response.getFirstHeader("Content-Location");
                // The size hint is clamped to an int, so an unknown total of -1 becomes 0 and
                // sizes past Integer.MAX_VALUE are capped.
                FileAllocation allocation = DownloadHelpers.generateSaveFile(service, info.uri, info.hint,
                        disposition != null ? disposition.getValue() : null,
                        contentLocation != null ? contentLocation.getValue() : null,
                        mimeType, (int) Math.max(0, Math.min(total, Integer.MAX_VALUE)));
                if (allocation.status == 492) {
                    values.put("status", Integer.valueOf(492));
                    return;
                }
                info.filePath = allocation.fileName;
                file = new File(info.filePath);
                ContentValues fileValues = new ContentValues();
                fileValues.put("_data", info.filePath);
                fileValues.put("mimetype", mimeType);
                Header etag = response.getFirstHeader("ETag");
                if (etag != null) {
                    fileValues.put("etag", etag.getValue());
                }
                fileValues.put("total_bytes", Long.valueOf(total));
                update(fileValues);
            } else if (total >= 0) {
                // An existing file only needs its total refreshed, and only when the length is
                // known.
                ContentValues totalValues = new ContentValues();
                totalValues.put("total_bytes", Long.valueOf(total));
                update(totalValues);
            }
            out = new RandomAccessFile(file, "rw");
            // Writing starts at the resume offset; after a 200, done was reset to 0, so the file
            // is overwritten from its start.
            out.seek(done);
            InputStream in = response.getEntity().getContent();
            byte[] buffer = new byte[8192];
            long saved = System.currentTimeMillis();
            int count;
            while ((count = in.read(buffer)) != -1) {
                // When stopped, the chunk just read is dropped, so done counts only bytes that
                // reached the file.
                if (DownloadHelpers.isStopped(info)) {
                    break;
                }
                out.write(buffer, 0, count);
                done += count;
                // Progress reaches the row at most once a second rather than once per 8 KB chunk.
                if (System.currentTimeMillis() - saved >= 1000) {
                    saved = System.currentTimeMillis();
                    ContentValues progress = new ContentValues();
                    progress.put("current_bytes", Long.valueOf(done));
                    update(progress);
                }
            }
            if (DownloadHelpers.isStopped(info)) {
                // paused by the user; a task removed from the queue (490) has no row left to write
                if (!DownloadQueue.isStatusError(info.status)) {
                    values.put("status", Integer.valueOf(193));
                }
                return;
            }
            // A connection that closes before the announced length counts as a network failure, so
            // it goes through the retry count in the IOException branch.
            if (total >= 0 && done < total) {
                throw new IOException("connection closed after " + done + " of " + total + " bytes");
            }
            // Cuts off any bytes past done left in the file from before, such as those of an
            // earlier, longer copy.
            out.setLength(done);
            values.put("status", Integer.valueOf(200));
        } catch (RedirectException ex) {
            values.put("status", Integer.valueOf(497));
        } catch (IOException ex) {
            ex.printStackTrace();
            int failures = info.numFailed + 1;
            if (failures < MAX_RETRIES) {
                values.put("numfailed", Integer.valueOf(failures));
                values.put("status", Integer.valueOf(193));
            } else {
                values.put("status", Integer.valueOf(495));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any other exception, such as a malformed redirect URI or an unparsable
            // Content-Length, ends the task with 491.
            values.put("status", Integer.valueOf(491));
        } finally {
            DownloadHelpers.closeFile(out);
            client.close();
            // cleared before the final write, so the rescan it causes may start the task again
            info.running = false;
            Integer finalStatus = values.getAsInteger("status");
            // A finished task goes to finishDownload with the final byte count instead of a plain
            // row update.
            if (finalStatus != null && finalStatus.intValue() == 200) {
                DownloadHelpers.finishDownload(service, info, done);
            } else if (values.size() > 0) {
                values.put("current_bytes", Long.valueOf(done));
                values.put("lastmod", Long.valueOf(System.currentTimeMillis()));
                update(values);
            }
        }
    }

    /**
     * Changes only this task's row, addressed by appending downloadId to the queue URI.
     */
    private void update(ContentValues values) {
        service.getContentResolver().update(ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, info.downloadId),
                values, null, null);
    }

    /** More than five redirects. */
    static final class RedirectException extends Exception {
    }
}
