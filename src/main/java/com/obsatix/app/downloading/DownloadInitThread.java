/*
 * Probes a queued download over HTTP, then splits it into byte ranges and starts one
 * ChunkDownloadThread per range. run sends a GET with Range bytes=0-, follows up to five
 * redirects, and reads the Content-Length, ETag, type and disposition headers so DownloadHelpers
 * can allocate the save file. A 403 to the ranged probe hands the whole task to one
 * SingleDownloadThread instead. Results go through the content resolver: either a status code on
 * the DownloadQueue row, or the path, ETag, type, final URI and size plus one DownloadSubtasks row
 * per part.
 */
package com.obsatix.app.downloading;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

class DownloadInitThread extends Thread {
    final DownloadService service;
    final DownloadInfo info;
    /**
     * The number of parts. It is both the divisor for the part size and the part count given to
     * each ChunkDownloadThread.
     */
    int threadCount;

    public DownloadInitThread(DownloadService service, DownloadInfo info, int threadCount) {
        super();
        this.service = service;
        this.info = info;
        this.threadCount = threadCount;
        // always download with at least one part
        if (this.threadCount == 0) {
            // A zero count would otherwise make totalBytes / threadCount in run throw
            // ArithmeticException.
            this.threadCount = 1;
        }
    }

    @Override
    public void run() {
        // The type already stored on the task wins; the response's Content-Type is read later only
        // when this is null.
        String mimeType = service.normalizeMimeType(info.mimeType);
        String etag = null;
        // One client serves the probe, every redirect hop and the second ranged request; each exit
        // path closes it and aborts the current request.
        DownloadHttpClient client = DownloadHttpClient.newInstance(null);
        HttpGet request = null;
        try {
            request = new HttpGet(info.uri);
            // Asking for the whole file as a range shows whether the server accepts ranged
            // requests before the file is split.
            request.addHeader("Range", "bytes=0-");
            request.addHeader("Cookie",
                    "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
        } catch (Exception ex) {
            if (client != null) {
                client.close();
            }
            if (request != null) {
                request.abort();
            }
            ex.printStackTrace();
            // monitor.onFailure is called only for exceptions while building or executing a
            // request, not for HTTP error statuses.
            service.monitor.onFailure();
            ContentValues values = new ContentValues();
            // 491 marks a request that could not be built, for example a URI string that HttpGet
            // rejects.
            values.put("status", Integer.valueOf(491));
            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
            return;
        }
        HttpResponse response;
        try {
            response = client.execute(request);
        } catch (Exception ex) {
            ex.printStackTrace();
            if (client != null) {
                client.close();
            }
            if (request != null) {
                request.abort();
            }
            service.monitor.onFailure();
            ContentValues values = new ContentValues();
            // Any exception while executing the probe, such as a network error, stores 496.
            values.put("status", Integer.valueOf(496));
            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
            return;
        }
        int statusCode = response.getStatusLine().getStatusCode();
        // 403 is tested before the general >= 400 branch, so a refused range becomes a
        // single-thread download rather than an error.
        if (statusCode == 403) {
            // ranged requests refused: fall back to a single download thread
            SingleDownloadThread singleThread = new SingleDownloadThread(service, info);
            info.subtaskCount = 1;
            info.started = true;
            // readyToStart is cleared before the provider update, presumably so the service does
            // not react to this write by relaunching the task.
            service.readyToStart = false;
            ContentValues values = new ContentValues();
            // subtask_to_one records the switch to one part in the queue row, and
            // info.subtaskCount mirrors it in memory.
            values.put("subtask_to_one", Integer.valueOf(1));
            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
            singleThread.start();
            if (client != null) {
                client.close();
            }
            if (request != null) {
                request.abort();
            }
        } else if (statusCode >= 400) {
            if (client != null) {
                client.close();
            }
            if (request != null) {
                request.abort();
            }
            // Every other 4xx or 5xx on the probe ends the task with 496.
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(496));
            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
        } else {
            // Set only once a Location has been resolved; a non-null value then triggers a second
            // ranged request to the final location.
            String redirectUrl;
            if (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                redirectUrl = null;
                int redirectCount = 0;
                while (statusCode == 301 || statusCode == 302 || statusCode == 303 || statusCode == 307) {
                    // The limit is checked before each hop, so five redirects are followed: five
                    // 3xx responses followed by a 200 succeed, while six 3xx in a row end with
                    // 496.
                    if (redirectCount >= 5) {
                        if (client != null) {
                            client.close();
                        }
                        if (request != null) {
                            request.abort();
                        }
                        ContentValues values = new ContentValues();
                        values.put("status", Integer.valueOf(496));
                        service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                        return;
                    }
                    Header locationHeader = response.getFirstHeader("Location");
                    // A redirect without a Location header ends the loop; its 3xx status is
                    // stored as 496 below.
                    if (locationHeader != null) {
                        try {
                            // info.uri is updated at each hop, so a relative Location resolves
                            // against the latest URL rather than the first one.
                            redirectUrl = new URI(info.uri).resolve(new URI(locationHeader.getValue())).toString();
                        } catch (Exception ex) {
                            if (client != null) {
                                client.close();
                            }
                            if (request != null) {
                                request.abort();
                            }
                            return;
                        }
                        if (request != null) {
                            request.abort();
                        }
                        // Because info.uri is overwritten, the final location is what gets stored
                        // as uri in the queue row and passed to generateSaveFile.
                        info.uri = redirectUrl;
                        request = new HttpGet(info.uri);
                        // Hop requests carry no Range header; ranges are tested again only once
                        // the final location is known.
                        request.addHeader("Cookie",
                                "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
                        try {
                            response = client.execute(request);
                            statusCode = response.getStatusLine().getStatusCode();
                            redirectCount++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (client != null) {
                                client.close();
                            }
                            if (request != null) {
                                request.abort();
                            }
                            service.monitor.onFailure();
                            ContentValues values = new ContentValues();
                            values.put("status", Integer.valueOf(496));
                            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                            return;
                        }
                    } else break;
                }
                // Only 200 or 206 at the end of the chain continue; anything else, for example a
                // 404 from the redirect target, stores 496.
                if (statusCode != 200 && statusCode != 206) {
                    if (client != null) {
                        client.close();
                    }
                    if (request != null) {
                        request.abort();
                    }
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(496));
                    service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                    return;
                }
            } else {
                // Any non-redirect status below 400, including other 3xx codes, goes straight to
                // the length check using the probe response.
                redirectUrl = null;
            }
            if (redirectUrl != null) {
                // repeat the ranged request against the final location
                request = new HttpGet(redirectUrl);
                request.addHeader("Range", "bytes=0-");
                request.addHeader("Cookie",
                        "qqmusic_fromtag=10; qqmusic_sosokey=YOUR_SOSO_KEY");
                try {
                    response = client.execute(request);
                    // The final location gets the same single-thread fallback when it refuses the
                    // range; otherwise this response's headers replace the probe's for the steps
                    // below.
                    if (response.getStatusLine().getStatusCode() == 403) {
                        info.subtaskCount = 1;
                        service.readyToStart = false;
                        ContentValues values = new ContentValues();
                        values.put("subtask_to_one", Integer.valueOf(1));
                        service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                        SingleDownloadThread singleThread = new SingleDownloadThread(service, info);
                        info.started = true;
                        singleThread.start();
                        if (client != null) {
                            client.close();
                        }
                        if (request != null) {
                            request.abort();
                        }
                        return;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (client != null) {
                        client.close();
                    }
                    if (request != null) {
                        request.abort();
                    }
                    service.monitor.onFailure();
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(496));
                    service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                    return;
                }
            }
            // Without Content-Length no part is started and the task is stored as 411.
            Header lengthHeader = response.getFirstHeader("Content-Length");
            if (lengthHeader != null) {
                try {
                    // Integer.parseInt limits the size to about 2 GB. A larger or non-numeric
                    // length is stored as 411 below.
                    int totalBytes = Integer.parseInt(lengthHeader.getValue());
                    info.totalBytes = totalBytes;
                    // Integer division gives the size of every part except the last. For example,
                    // 1000 bytes over 3 parts gives blockSize 333.
                    int blockSize = totalBytes / threadCount;
                    String fileName;
                    try {
                        Header dispositionHeader = response.getFirstHeader("Content-Disposition");
                        // Content-Disposition and Content-Location may each be null; both are
                        // passed on to generateSaveFile for choosing the file name.
                        String contentDisposition = dispositionHeader != null ? dispositionHeader.getValue() : null;
                        Header locationHeader = response.getFirstHeader("Content-Location");
                        String contentLocation = locationHeader != null ? locationHeader.getValue() : null;
                        if (mimeType == null) {
                            Header typeHeader = response.getFirstHeader("Content-Type");
                            if (typeHeader != null) {
                                mimeType = service.normalizeMimeType(typeHeader.getValue());
                            }
                        }
                        Header etagHeader = response.getFirstHeader("ETag");
                        if (etagHeader != null) {
                            // Written to the etag column only when the response sends one.
                            etag = etagHeader.getValue();
                        }
                        FileAllocation fileInfo;
                        try {
                            // Lack of space is reported either by a thrown exception or by status
                            // 492 in the result, and both store 492. A NumberFormatException from
                            // allocation stores 491 instead.
                            fileInfo = DownloadHelpers.generateSaveFile(service, info.uri, info.hint,
                                    contentDisposition, contentLocation, mimeType, totalBytes);
                        } catch (NumberFormatException ex) {
                            ex.printStackTrace();
                            ContentValues values = new ContentValues();
                            values.put("status", Integer.valueOf(491));
                            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                            return;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            ContentValues values = new ContentValues();
                            values.put("status", Integer.valueOf(492));
                            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                            if (client != null) {
                                client.close();
                            }
                            if (request != null) {
                                request.abort();
                            }
                            return;
                        }
                        if (fileInfo.status == 492) {
                            ContentValues values = new ContentValues();
                            values.put("status", Integer.valueOf(492));
                            service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                            if (client != null) {
                                client.close();
                            }
                            if (request != null) {
                                request.abort();
                            }
                            return;
                        }
                        fileName = fileInfo.fileName;
                        // The same path is stored as _data and handed to every ChunkDownloadThread
                        // below.
                        info.filePath = fileInfo.fileName;
                        ContentValues values = new ContentValues();
                        values.put("_data", fileName);
                        if (etag != null) {
                            values.put("etag", etag);
                        }
                        if (mimeType != null) {
                            values.put("mimetype", mimeType);
                        }
                        service.readyToStart = false;
                        values.put("uri", info.uri);
                        values.put("total_bytes", Integer.valueOf(totalBytes));
                        // This update addresses the row by its item URI (CONTENT_URI/id) rather
                        // than the _id selection used on the failure paths.
                        Uri uri = Uri.parse(DownloadQueue.CONTENT_URI + "/" + info.downloadId);
                        service.getContentResolver().update(uri, values, null, null);
                    } finally {
                        // The probe connection is released here, before any part thread starts,
                        // whether or not allocation succeeded.
                        if (client != null) {
                            client.close();
                        }
                        if (request != null) {
                            request.abort();
                        }
                    }
                    // parts left from an earlier attempt point into a file that is gone: start afresh
                    Cursor cursor = service.getContentResolver()
                            .query(DownloadSubtasks.CONTENT_URI, null, "taskid=?", new String[]{"" + info.downloadId}, null);
                    if (cursor != null) {
                        // Old part rows are deleted only when the query finds some; a null cursor
                        // skips the cleanup, and the new rows are inserted anyway.
                        if (cursor.getCount() > 0) {
                            cursor.close();
                            service.getContentResolver().delete(DownloadSubtasks.CONTENT_URI, "taskid=?", new String[]{"" + info.downloadId});
                        }
                        cursor.close();
                    }
                    // split the file into ranges, the last part takes the remainder
                    for (int index = 0; index < threadCount; index++) {
                        ContentValues values = new ContentValues();
                        values.put("taskid", Integer.valueOf(info.downloadId));
                        values.put("childid", Integer.valueOf(index));
                        // Both start columns get blockSize * index; for 1000 bytes over 3 parts,
                        // part 2 starts at 666.
                        values.put("original_start", Integer.valueOf(blockSize * index));
                        values.put("startpos", Integer.valueOf(blockSize * index));
                        // Only the last part ends at totalBytes - 1 and takes the remainder: with
                        // 1000 bytes over 3 parts the ranges are 0-332, 333-665 and 666-999, so
                        // the last one holds 334 bytes.
                        values.put("endpos", Integer.valueOf(index == threadCount - 1 ? totalBytes - 1 : (index + 1) * blockSize - 1));
                        // Each row is inserted before its thread starts, so a part's range is
                        // already stored when its ChunkDownloadThread runs.
                        service.getContentResolver().insert(DownloadSubtasks.CONTENT_URI, values);
                        new ChunkDownloadThread(service, info, index, service.monitor, threadCount, fileName).start();
                        info.started = true;
                    }
                } catch (NumberFormatException ex) {
                    // Reached when Content-Length is not a number or does not fit in an int. The
                    // same exception thrown by generateSaveFile is handled by the inner catch and
                    // stores 491 instead.
                    ContentValues values = new ContentValues();
                    values.put("status", Integer.valueOf(411));
                    service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
                } finally {
                    if (client != null) {
                        client.close();
                    }
                    if (request != null) {
                        request.abort();
                    }
                }
            } else {
                if (client != null) {
                    client.close();
                }
                if (request != null) {
                    request.abort();
                }
                ContentValues values = new ContentValues();
                values.put("status", Integer.valueOf(411));
                service.getContentResolver().update(DownloadQueue.CONTENT_URI, values, "_id=?", new String[]{"" + info.downloadId});
            }
        }
    }
}
