package com.obsatix.app.util;

import android.util.Log;

/**
 * All output is suppressed while DEBUG is false, so none of these calls writes anything.
 */
public class Logger {

	private static final Boolean DEBUG = false;

	/**
	 * log to show error
	 */
	public static void logError(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}

	/**
	 * log to show error with exception
	 */
	public static void logErrorWithException(String tag, String msg,
			Exception e) {
		if (DEBUG) {
			Log.e(tag, msg, e);
		}
	}

	/**
	 * log to show verbose information
	 */
	public static void logVerbose(String msg) {
		if (DEBUG) {
			Log.v("samplemusicplayer", msg);
		}
	}

	/**
	 * log to show debug information
	 */
	public static void logDebug(String msg) {
		if (DEBUG) {
			Log.d("samplemusicplayer", msg);
		}
	}

	/**
	 * log to show debug information with exception
	 */
	public static void logDebugWithException(String msg, Exception e) {
		if (DEBUG) {
			Log.d("samplemusicplayer", msg, e);
		}
	}

	/**
	 * log to show information
	 */
	public static void logInfo(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	/**
	 * log to show warning
	 */
	public static void logWarn(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, msg);
		}
	}

	/**
	 * log to show sync exception
	 */
	public static void logSyncException(Exception e) {
		if (DEBUG) {
			Log.w("samplemusicplayer", "exception while syncing file: ", e);
		}
	}
}
