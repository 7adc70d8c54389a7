package com.obsatix.app;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * One tag page: hosts the tag song list loaded from the URL it was started with.
 */
public class SgTaglist extends Chartlist {

	public static void start(Context context, String url) {
		// Opens this page with the URL; newList then builds the tag list from it.
		start(context, SgTaglist.class, url);
	}

	@Override
	Fragment newList(String url) {
		return PopularFragment2.newInstance(url);
	}
}
