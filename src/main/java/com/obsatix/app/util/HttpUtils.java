/*
 * Static helpers that send HTTP GET requests with a browser-style User-Agent and return the whole
 * response body, decoded into a Bitmap or into text. Byte bodies are copied in 4096-byte chunks
 * into an in-memory buffer and decoded only after reading stops; the text variants decode with the
 * platform default charset or with GB2312. The task-aware overloads poll a cancellation flag
 * between chunks and stop reading early. I/O failures become null or empty-string results, and
 * each finally block calls closeQuietly so the streams are closed on every path.
 */
package com.obsatix.app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpUtils {
    /**
     * Skips the request and returns null when task.isLoaded is already set; otherwise the flag is
     * checked after each chunk, and a break leaves only the bytes read so far for decoding.
     */
    public static Bitmap downloadBitmap(String url, SongListTask task) {
        Bitmap result = null;
        if (!task.isLoaded) {
            HttpURLConnection connection = null;
            InputStream is = null;
            BufferedOutputStream out = null;
            try {
                URL request = new URL(url);
                connection = (HttpURLConnection)request.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; " +
                    "Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; " +
                    ".NET CLR 3.5.30729; .NET CLR 3.0.30729)");
                connection.setDoInput(true);
                // Connecting is limited to 5000 ms; no read timeout is set in this method.
                connection.setConnectTimeout(5000);

                InputStream in = connection.getInputStream();
                is = new BufferedInputStream(in, 4096);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, 4096);
                byte[] buf = new byte[4096];
                int read;
                while ((read = is.read(buf)) != -1) {
                    if (task.isLoaded) {
                        break;
                    }
                    out.write(buf, 0, read);
                }
                out.flush();
                buf = dataStream.toByteArray();
                // decodeByteArray returns null when the bytes are not a decodable image, which can
                // happen for a body cut short by the break above.
                result = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            } catch (IOException e) {
                // The finally block still runs before this null is returned, closing the streams
                // and disconnecting.
                return null;
            }
            finally {
                // Closing the buffered output here loses nothing, since toByteArray has already
                // taken the data.
                closeQuietly(is);
                closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Same flow as the SongListTask overload, but cancellation is read from isCancelled(), so
     * calling cancel() on the task stops the download between chunks.
     */
    public static Bitmap downloadBitmap(String url, AsyncTask task) {
        Bitmap result = null;
        if (!task.isCancelled()) {
            HttpURLConnection connection = null;
            InputStream is = null;
            BufferedOutputStream out = null;
            try {
                URL request = new URL(url);
                connection = (HttpURLConnection)request.openConnection();
                connection.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; " +
                    "Windows NT 6.1; WOW64; Trident/4.0; SLCC2; .NET CLR 2.0.50727; " +
                    ".NET CLR 3.5.30729; .NET CLR 3.0.30729)");
                connection.setDoInput(true);
                connection.setConnectTimeout(5000);

                InputStream in = connection.getInputStream();
                is = new BufferedInputStream(in, 4096);
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                out = new BufferedOutputStream(dataStream, 4096);
                byte[] buf = new byte[4096];
                int read;
                while ((read = is.read(buf)) != -1) {
                    if (task.isCancelled()) {
                        break;
                    }
                    out.write(buf, 0, read);
                }
                out.flush();
                buf = dataStream.toByteArray();
                result = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            } catch (IOException e) {
                return null;
            }
            finally {
                closeQuietly(is);
                closeQuietly(out);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Reads the whole body with copyStream and decodes it with the platform default charset; any
     * exception, including an HTTP error status that makes getInputStream throw, logs a warning
     * and yields an empty string, never null.
     */
    public static String downloadText(String url) {
        InputStream is = null;
        BufferedOutputStream out = null;
        try {
            URL request = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)request.openConnection();
            connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            connection.setDoInput(true);

            InputStream in = connection.getInputStream();
            is = new BufferedInputStream(in, 4096);
            ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4096);
            copyStream(is, out);
            // The flush pushes the bytes still held in the BufferedOutputStream into dataStream;
            // without it the tail of the body would be missing from toByteArray.
            out.flush();
            byte[] buf = dataStream.toByteArray();
            return new String(buf);
        } catch (Exception e) {
            Logger.logWarn("AAA", "file cannt find");
            return "";
        }
        finally {
            closeQuietly(is);
            closeQuietly(out);
        }
    }

    /**
     * Decodes the body as GB2312 text chunk by chunk; if task.isLoaded becomes set mid-download
     * the text read so far is returned, and any exception gives an empty string.
     */
    public static String downloadGb2312Text(String url, SongListTask task) {
        HttpURLConnection connection = null;
        InputStreamReader reader = null;
        try {
            URL request = new URL(url);
            connection = (HttpURLConnection)request.openConnection();
            connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            InputStream in = connection.getInputStream();
            reader = new InputStreamReader(in, "GB2312");
            StringBuilder contentBuilder = new StringBuilder(4096);
            char[] buf = new char[4096];
            int read;
            // A reader returns -1 at end of stream and blocks until at least one char is
            // available, so the loop ends only at the end or on the flag.
            while ((read = reader.read(buf, 0, 4096)) > 0) {
                if (task.isLoaded) {
                    break;
                }
                contentBuilder.append(buf, 0, read);
            }
            return contentBuilder.toString();
        } catch (Exception e) {
            return "";
        }
        finally {
            closeQuietly(reader);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Variant with no cancellation flag and no connect timeout; failures are logged with the
     * exception and return an empty string.
     */
    public static String downloadGb2312Text(String url) {
        InputStreamReader reader = null;
        try {
            URL request = new URL(url);
            HttpURLConnection connection = (HttpURLConnection)request.openConnection();
            connection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 5.1; ja; rv:1.9.0.6) Gecko/2009011913 Firefox/3.0.6");
            connection.setDoInput(true);

            InputStream in = connection.getInputStream();
            reader = new InputStreamReader(in, "GB2312");
            StringBuilder contentBuilder = new StringBuilder(4096);
            char[] buf = new char[4096];
            int read;
            while ((read = reader.read(buf, 0, 4096)) > 0) {
                contentBuilder.append(buf, 0, read);
            }
            return contentBuilder.toString();
        } catch (Exception e) {
            Logger.logErrorWithException("AAA", "", e);
            return "";
        }
        finally {
            closeQuietly(reader);
        }
    }

    /**
     * Prints and swallows close failures so that a failing close in a finally block cannot replace
     * the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Copies until read returns -1, without flushing or closing either stream; callers flush the
     * output themselves.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
    }
}
