package com.obsatix.app.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.obsatix.app.Main_pager0;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the album-info lookup URLs (answers carry "extralarge" images) for AlbumArtTask. The base,
 * up to and including the query's start, is the default preference "album_info_base_url".
 */
class UrlBuilder {

	private static final String DEFAULT_BASE = "http://ws.audioscrobbler.com/2.0/?";

	/**
	 * URLEncoder turns spaces into "+", so artist "A B" is sent as artist=A+B.
	 */
	static String albumInfoUrl(String album, String artist) {
		return base() + "method=album.getinfo&artist=" + encode(artist) + "&album=" + encode(album);
	}

	static String alternateAlbumUrl(String album) {
		return base() + "method=album.search&album=" + encode(album);
	}

	/**
	 * DEFAULT_BASE is used while no context is set and when the preference is absent.
	 */
	private static String base() {
		Context context = Main_pager0.context;
		if (context == null) {
			return DEFAULT_BASE;
		}
		return PreferenceManager.getDefaultSharedPreferences(context).getString("album_info_base_url",
				DEFAULT_BASE);
	}

	/**
	 * null is encoded as empty. UTF-8 is supported on every Java platform, so the catch is not
	 * reached.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
