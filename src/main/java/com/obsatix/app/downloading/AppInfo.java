/*
 * Static settings for the downloader: the package name and the concurrent download limit.
 */
package com.obsatix.app.downloading;

import com.obsatix.app.Main_pager0;

public class AppInfo {
    public static final String packageName = Main_pager0.class.getPackage().getName();

    public static int maxConcurrentDownloads = 2;
}
