/*
 * Holds the queue's content URI and the meaning of its numeric status codes: range checks for the
 * pending, running, success and error states, and English texts for error codes.
 */
package com.obsatix.app.downloading;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import com.obsatix.app.util.Logger;

/**
 * BaseColumns supplies _id, the column the init and resume threads use to pick queue rows.
 */
public class DownloadQueue implements BaseColumns {
    /**
     * The authority is built from AppInfo.packageName with ".mdq" appended, so the provider's
     * declared authority must match that string exactly.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppInfo.packageName + ".mdq/mdq");

    // waiting to start or paused before starting
    public static boolean isStatusPending(int status) {
        return status == 191 || status == 190;
    }

    // running or paused while running
    public static boolean isStatusRunning(int status) {
        return status == 192 || status == 193;
    }

    public static boolean isStatusSuccess(int status) {
        return status >= 200 && status < 300;
    }

    public static boolean isStatusError(int status) {
        // Covers HTTP-like codes as well as the local failure codes 490 to 497, including the 411,
        // 491, 492 and 496 that the download threads write.
        return status >= 400 && status < 600;
    }

    private static boolean isStatusServerError(int status) {
        return status >= 500 && status < 600;
    }

    // finished, either successfully or with an error
    public static boolean isStatusCompleted(int status) {
        // This is the same as isStatusSuccess or isStatusError, so the pending and running codes
        // 190 to 193 never count as completed.
        return status >= 200 && status < 300 || status >= 400 && status < 600;
    }

    public static String getStatusText(Resources resources, int status) {
        // resources is only logged; every text below is a hard-coded English string.
        Logger.logInfo("", "" + resources);
        String text;
        // All 5xx codes share one message, and this check runs before the switch.
        if (isStatusServerError(status)) {
            text = "Error: Server error occurred";
        } else {
            switch (status) {
                case 400:
                    text = "Error:Client request couldn't be parsed";
                    break;
                case 406:
                    text = "Error:Unsupported content type";
                    break;
                case 411:
                    text = "Error: Content length can't be determined";
                    break;
                case 412:
                    text = "Error: Download can't be resumed";
                    break;
                case 490:
                    text = "Error: Download has been canceled";
                    break;
                case 491:
                    text = "Error: Unknown error occured";
                    break;
                case 492:
                    text = "Error: Insufficient storage space";
                    break;
                case 493:
                    text = "Error: Failed to redirect";
                    break;
                case 494:
                    text = "Error: Unhandled http code";
                    break;
                case 495:
                    text = "Error: Http data error";
                    break;
                case 496:
                    text = "Error: Http exception occured";
                    break;
                case 497:
                    text = "Error: Too many redirects";
                    break;
                // Any status not listed, including success, pending and running codes, lands here,
                // so 200 also reads as Fatal Error.
                default:
                    text = "Fatal Error";
                    break;
            }
        }
        return text;
    }
}
