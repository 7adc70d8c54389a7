/*
 * Base content URI of the history provider, built once from AppInfo.packageName; HistoryProvider
 * appends a new row's id to it.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.obsatix.app.downloading.AppInfo;

public class HistoryUris implements BaseColumns {

	public static final Uri baseUri = Uri.parse("content://"
			+ AppInfo.packageName + ".historyprovider");

}
