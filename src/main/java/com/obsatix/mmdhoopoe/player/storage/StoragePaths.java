package com.obsatix.mmdhoopoe.player.storage;

import android.content.Context;
import android.os.Environment;

import com.obsatix.app.downloading.AppInfo;

import java.io.File;

/**
 * Folders for streamed songs: the cache the stream is written to and the folder kept songs go to,
 * both in the app's own part of external storage (no storage permission needed).
 */
public class StoragePaths {

	public static String getCachePath() {
		// Builds the path only; this method does not create the folder.
		return Environment.getExternalStorageDirectory() + "/Android/data/" + AppInfo.packageName + "/cache";
	}

	public static String getDownloadPath(Context context) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		// null when external storage is unavailable, so internal files/Music is used instead.
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_MUSIC);
		}
		// mkdirs also returns false for an existing folder, so its result is not checked.
		dir.mkdirs();
		return dir.getPath();
	}
}
