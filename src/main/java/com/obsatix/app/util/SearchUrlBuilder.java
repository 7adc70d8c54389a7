/*
 * Builds a search URL by decoding a Base64 prefix with Utils.decodeBase64 and appending the
 * keyword URL-encoded as GBK, or the raw keyword if GBK is unsupported.
 */
package com.obsatix.app.util;

import com.obsatix.search.tasks.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchUrlBuilder {

	public static String buildSearchUrl(String keyword) {
		String url = "aHR0cDovL21wMy5zb2dvdS5jb20vbXVzaWMuc28/cGY9bXAzJmFjPTEmcXVlcnk9";

		try {

			url = Utils.decodeBase64(url);

			url += URLEncoder.encode(keyword, "GBK");
		} catch (UnsupportedEncodingException e) {

			url += keyword;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
}
