/*
 * Handles the Yes button of the network error dialog that StreamingEventReceiver builds. It logs,
 * finishes the fragment's activity through the receiver's owner, and cancels notification 101
 * through NotificationManager.
 */
package com.obsatix.app;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.obsatix.app.util.Logger;

class NetErrorDialogListener implements DialogInterface.OnClickListener {
	
	final StreamingEventReceiver owner;

	NetErrorDialogListener(StreamingEventReceiver receiver) {
		owner = receiver;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
		Logger.logError("AAA", "Net is ungelivable");
		owner.owner.getActivity().finish();
		NotificationManager manager = (NotificationManager) owner.owner.context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(101);
	}
}
