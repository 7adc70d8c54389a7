/*
 * Treats any handler message as a requery and passes the adapter's query handler to
 * queryDownloads. Returning true stops the Handler's own handling.
 */
package com.obsatix.app;

import android.os.Handler;
import android.os.Message;

class DownloadListCallback implements Handler.Callback {

	final DownloadListFragment fragment;
	
	DownloadListCallback(DownloadListFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		fragment.queryDownloads(fragment.adapter.getQueryHandler());
		return true;
	}
}
