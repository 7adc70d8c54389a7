package com.obsatix.mmdhoopoe.player.data;

import com.obsatix.app.downloading.AppInfo;

/** The player's prefix for its broadcast actions: the app's package name (AppInfo.packageName). */
public class ActionPrefix {

	/**
	 * Holds the same value as AppInfo.packageName, under the player's own name.
	 */
	public static final String packageName = AppInfo.packageName;
}
