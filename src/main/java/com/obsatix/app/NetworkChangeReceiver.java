/*
 * Each connectivity broadcast rechecks the network type. Type 0 closes the search fragment's
 * progress dialog, if one is showing, and shows a short toast.
 */
package com.obsatix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.obsatix.search.tasks.NetworkUtil;

/** Connectivity changes for the search screen: when the network goes, the loading spinner stops. */
class NetworkChangeReceiver extends BroadcastReceiver {

	final SearchResultFragment fragment;

	NetworkChangeReceiver(SearchResultFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (NetworkUtil.getNetworkType(context) == 0) {
			// Guards against a dialog that was never created or is already closed.
			if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
				fragment.progressDialog.dismiss();
			}
			Toast.makeText(context, "no network", Toast.LENGTH_SHORT).show();
		}
	}
}
