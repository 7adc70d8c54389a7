/*
 * Static helpers for creating a file, re-decoding text as GBK, checking external storage, reading
 * the SDK level and storing the play mode. The only state they share is the static encoder and
 * decoder that toGbk uses.
 */
package com.obsatix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class AppUtils {

	/**
	 * Starts at -1; savePlayMode stores to preferences and does not change it.
	 */
	public static int playMode = -1;

	private static final CharsetEncoder encoder = Charset.forName("ISO-8859-1")
			.newEncoder();

	private static final CharsetDecoder decoder = Charset.forName("GBK")
			.newDecoder();

	/**
	 * Returns true at once if the path exists. Otherwise the first path component must already
	 * exist: for /sdcard/music/a.mp3 the second slash is at index 7, so /sdcard is checked,
	 * missing folders are made, and the result is whether createNewFile succeeded. A path with no
	 * slash after index 0, such as a.mp3, returns false.
	 */
	public static boolean ensureFileExists(String filePath) {
		boolean result = true;

		File curFile = new File(filePath);
		if (!curFile.exists()) {
			// the top-level directory of the path must already exist
			int offset = filePath.indexOf('/', 1);
			if (offset < 1) {
				result = false;
			} else {
				String topDir = filePath.substring(0, offset);
				result = ((new File(topDir)).exists());
				if (result) {
					Logger.logError("AAA", "file" + curFile);
					// mkdirs also returns false when the folders already exist, so its result is
					// only logged and createNewFile decides the outcome.
					boolean dirsMade = curFile.getParentFile().mkdirs();
					Logger.logError("result", "result = " + dirsMade);
					try {
						result = curFile.createNewFile();
					} catch (IOException e) {
						Logger.logErrorWithException("ensureFileExists",
								"File creation failed", e);
						result = false;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Encodes each char as one ISO-8859-1 byte, then reads those bytes as GBK. A char outside
	 * ISO-8859-1 or an invalid GBK sequence throws inside the try, and the input is then returned
	 * unchanged.
	 */
	public static String toGbk(String str) {
		try {
			ByteBuffer buf = encoder.encode(CharBuffer.wrap(str));
			str = decoder.decode(buf).toString();
		} catch (Exception e) {
		}
		return str;
	}

	public static boolean isSdCardMounted(Context context) {
		boolean status = true;
		String sdState = Environment.getExternalStorageState();

		// Shows a Toast when storage is not mounted, so call this from a thread with a Looper,
		// normally the main thread.
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(context, "Please mount your SD card first!",
					Toast.LENGTH_LONG).show();

			status = false;
		}
		return status;
	}

	public static int getSdkVersion() {
		int ver = 0;
		try {
			ver = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return ver;

	}

	public static void savePlayMode(Context context, int mode) {
		SharedPreferences shared = context.getSharedPreferences("playmodle",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putInt("playmodle", mode);
		// apply commits to memory at once and writes to disk asynchronously.
		editor.apply();
	}
}
