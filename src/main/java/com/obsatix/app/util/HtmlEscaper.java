package com.obsatix.app.util;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Runs a string through HtmlEntities.DEFAULT.escape into a StringWriter and returns the text
 * written.
 */
class HtmlEscaper {
	public static String escape(String input) {
		String output = null;
		if (input != null) {
			try {
				// Null input, or an IOException while writing, returns null. The writer starts at
				// 1.5 times the input length to limit regrowth.
				StringWriter sw = new StringWriter((int) (input.length() * 1.5));
				writeEscaped(sw, input);
				output = sw.toString();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return output;
	}

	private static void writeEscaped(Writer out, String str) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("The Writer must not be null.");
		}
		if (str == null) {
			return;
		}

		HtmlEntities.DEFAULT.escape(out, str);
	}
}
