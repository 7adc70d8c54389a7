/*
 * Dialog button handler that passes the message and exception it was built with to the activity's
 * reportError, whichever button is clicked.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ErrorDialogListener implements DialogInterface.OnClickListener
{
    final RingdroidEditActivity activity;
    final CharSequence message;
    final Exception exception;

    ErrorDialogListener(RingdroidEditActivity activity, CharSequence message, Exception exception)
    {
	this.activity = activity;
	this.message = message;
	this.exception = exception;

    }

    public void onClick(DialogInterface dialog, int which)
    {

	activity.reportError(message, exception);
    }
}
