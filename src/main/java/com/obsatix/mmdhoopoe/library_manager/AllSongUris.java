/*
 * Fixed content URIs for the song provider, built once from AppInfo.packageName. They are the base
 * authority plus the artist, album and genre paths that AllSongProvider's query groups by.
 * Implementing BaseColumns makes _ID reachable through this class.
 */
package com.obsatix.mmdhoopoe.library_manager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.obsatix.app.downloading.AppInfo;

public class AllSongUris implements BaseColumns {

	public static final Uri baseUri = Uri
			.parse("content://" + AppInfo.packageName + ".allsongprovider");

	public static final Uri artistUri = Uri.parse("content://"
			+ AppInfo.packageName + ".allsongprovider" + "/artist");

	public static final Uri albumUri = Uri.parse("content://"
			+ AppInfo.packageName + ".allsongprovider" + "/album");

	public static final Uri genreUri = Uri.parse("content://"
			+ AppInfo.packageName + ".allsongprovider" + "/genre");

}
