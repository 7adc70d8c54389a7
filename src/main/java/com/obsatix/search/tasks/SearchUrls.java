/*
 * Builds first-page search URLs per source from a keyword. Each one decodes a base host with
 * Utils.decodeBase64, then appends the URL-encoded keyword and fixed paging parameters. The query
 * shape matters downstream, because PleerSearcher cuts "?q=", "&limit=" and "&page=" out of the
 * Pleer URL to build the next page.
 */
package com.obsatix.search.tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.obsatix.app.util.Logger;

class SearchUrls {


	/**
	 * Decoded once, when the class loads.
	 */
	public static final String ttdtHost = Utils.decodeBase64("aHR0cDovL3NvLmFyZC5peXlpbi5jb20=");

	public static String buildGetTuneUrl(String keyword) {
		String retval = null;
		// A null keyword gives null here, while the other builders have no null check.
		if (keyword == null)
			return retval;

		String url = Utils
				.decodeBase64("aHR0cDovL2dldC10dW5lLm5ldC8/YT1tdXNpYyZxPQ==");
		try {
			keyword = URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		retval = url + (keyword.replace(" ", "+")) + "&page=1";
		return retval;
	}

	public static String buildGoerUrl(String keyword) {
		String retval = null;
		String host = "aHR0cDovL3d3dy5nb2Vhci5jb20vYXBwcy9hbmRyb2lkLy9zZWFyY2hfc29uZ3NfanNvbi5waHA/cT0=";
		try {
			// If decoding fails, the encoded text stays as the host and the error is only printed.
			host = Utils.decodeBase64(host);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			keyword = host + URLEncoder.encode(keyword, "utf-8");
		} catch (UnsupportedEncodingException e1) {
		}
		// Always asks for page 1 in default order.
		retval = keyword + "&order=default&p=1";
		return retval;
	}

	public static String buildJdUrl(String keyword) {
		String retval = null;
		// Requests the first 25 results, starting at offset 0.
		String host = Utils.decodeBase64("aHR0cDovL2FwaS5qYW1lbmRvLmNvbQ==")
				+ "/v3.0/tracks/?client_id=YOUR_CLIENT_ID&offset=0&limit=25&search=";

		try {
			keyword = URLEncoder.encode(keyword, "UTF-8");
			retval = host + keyword;
		} catch (UnsupportedEncodingException e) {
			retval = host + keyword;
		}

		return retval;
	}

	public static String buildPleerUrl(String keyword) {
		String retval = null;
		String host = "aHR0cDovL3BsZWVyLmNvbS9icm93c2VyLWV4dGVuc2lvbi9zZWFyY2g/cT0=";
		try {
			host = Utils.decodeBase64(host);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			keyword = URLEncoder.encode(keyword, "utf-8");
			retval = host + keyword;
			// Keeps the "&limit=30&page=1" tail PleerSearcher expects; e.g. "a b" becomes host +
			// "a+b&limit=30&page=1".
			retval = retval + "&limit=30&page=1";

		} catch (UnsupportedEncodingException e) {
			// Without an encoded keyword, only the host is returned, with no paging parameters.
			retval = host;
			e.printStackTrace();
		}

		Logger.logError("TTT", "retval----" + retval);

		return retval;
	}

	public static final String buildTtdtUrl(String keyword) {
		String retval = null;

		// 歌曲搜索JSON数据接口，每页50条，取第一页
		String host = ttdtHost + "/v2/songs/search?size=50&page=1&q=";

		try {
			retval = host + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			retval = host + keyword;
		}

		return retval;
	}
}
