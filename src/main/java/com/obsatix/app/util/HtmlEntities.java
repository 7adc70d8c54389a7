package com.obsatix.app.util;

import java.io.IOException;
import java.io.Writer;

import android.text.TextUtils;

/** Writes text with the HTML special characters replaced by their entities. */
class HtmlEntities {

	static final HtmlEntities DEFAULT = new HtmlEntities();

	/**
	 * TextUtils.htmlEncode replaces <, >, &, ' and " with entities.
	 */
	void escape(Writer out, String str) throws IOException {
		out.write(TextUtils.htmlEncode(str));
	}
}
