package com.obsatix.search.tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 of a string as 32 lower-case hex digits (cache file names). */
class HashUtil {

	public static String hash(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns each byte into 0..255, so -1 prints as "ff" and 5 as "05". The 16
				// digest bytes always give 32 digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java and Android runtime has MD5
			throw new IllegalStateException(e);
		}
	}
}
