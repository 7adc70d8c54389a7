package com.obsatix.host;

import java.io.File;
import java.net.URLConnection;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obsatix.stubs.DeviceProvider;

/**
 * The device's media scanner, in the host's part: the media store stand-in that also answers a
 * scan. A MediaScannerConnection the app connects asks it for a file (the media provider's
 * "scan_file" call); it adds the file's row (path, title, MIME type) and gives its Uri, which the
 * connection reports to the app's client as the completed scan. Files handed to the static
 * MediaScannerConnection.scanFile, which Robolectric only records, Host.runServices scans here.
 */
public class MediaScanner extends DeviceProvider {

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle result = new Bundle();
		// Other methods get an empty Bundle, not an error.
		if ("scan_file".equals(method)) {
			// The Uri is null when the path is no existing file.
			result.putParcelable(Intent.EXTRA_STREAM, scan(getContext().getContentResolver(), arg));
		}
		return result;
	}

	/** The file's media store row, added on its first scan; null when there is no such file. */
	static Uri scan(ContentResolver resolver, String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		// The path picks the table, so each later scan of the same path queries the table it was
		// inserted into.
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		try (Cursor c = resolver.query(table, new String[] { MediaStore.MediaColumns._ID },
				MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null)) {
			// A repeat scan gives the existing row and adds no duplicate.
			if (c.moveToFirst()) {
				return ContentUris.withAppendedId(table, c.getLong(0));
			}
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.MediaColumns.DATA, path);
		// Only the last extension is dropped: "a.live.mp3" becomes "a.live". A name without a dot
		// stays whole.
		row.put(MediaStore.MediaColumns.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
		// This is null for an extension the JDK does not know.
		row.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
		return resolver.insert(table, row);
	}
}
