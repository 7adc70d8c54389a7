/*
 * Base content URI for downloaded-song rows, built once from AppInfo.packageName;
 * DownloadedProvider appends a new row's id to it.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.obsatix.app.downloading.AppInfo;

public class DownloadedUris implements BaseColumns {
	public static final Uri baseUri = Uri
			.parse("content://" + AppInfo.packageName + ".downloadedprovider");
	
}
