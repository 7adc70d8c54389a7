package com.obsatix.app.downloading;

import android.net.Uri;

/**
 * The part table of the download queue (mdqchild): one row per part of a task, with taskid,
 * childid, original_start, startpos (next byte to fetch) and endpos (last byte, inclusive).
 */
public class DownloadSubtasks {
    /**
     * The authority is the app's package name plus ".mdq", and the path picks the part table.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AppInfo.packageName + ".mdq/mdqchild");
}
