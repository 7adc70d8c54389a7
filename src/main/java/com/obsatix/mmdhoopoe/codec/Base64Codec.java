package com.obsatix.mmdhoopoe.codec;

import com.obsatix.search.tasks.Utils;

/** Hands on to the app's one decoder, Utils.decodeBase64. */
public class Base64Codec {

	/**
	 * Result and null handling are those of Utils.decodeBase64.
	 */
	public static String decodeBase64(String str) {
		return Utils.decodeBase64(str);
	}
}
