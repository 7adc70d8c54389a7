package com.obsatix.mmdhoopoe.common;

import com.obsatix.search.tasks.Utils;

/** Hands on to the app's one decoder, Utils.decodeBase64. */
public class StringCodec {

	/**
	 * Result and null handling are those of Utils.decodeBase64.
	 */
	public static String decode(String str) {
		return Utils.decodeBase64(str);
	}
}
