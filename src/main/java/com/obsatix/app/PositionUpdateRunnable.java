/*
 * Periodic UI tick that writes the start and end pixel positions into their text fields as seconds
 * floored to two decimals, then reposts timerRunnable after 100 ms.
 */
package com.obsatix.app;

class PositionUpdateRunnable implements Runnable
{
    final RingdroidEditActivity activity;

    PositionUpdateRunnable(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void run()
    {
	// Skips a field the user has focus in, so typing is not overwritten, and skips positions that
	// have not changed.
	if (activity.startPos != activity.lastDisplayedStartPos && !activity.startText.hasFocus())
	{
	    if (activity.waveformView != null)
	    {
		if (activity.waveformView.isInitialized())
		{
		    activity.startText.setText(String.valueOf(MathUtil.floorTwoDecimals(activity.waveformView.pixelsToSeconds(activity.startPos))));

		}
	    }

	    // Marked as shown even when the waveform is not ready, so the field is not retried until
	    // the position changes again.
	    activity.lastDisplayedStartPos = activity.startPos;
	}

	if (activity.endPos != activity.lastDisplayedEndPos && !activity.endText.hasFocus())
	{
	    if (activity.waveformView != null)
	    {
		if (activity.waveformView.isInitialized())
		{
		    activity.endText.setText(String.valueOf(MathUtil.floorTwoDecimals(activity.waveformView.pixelsToSeconds(activity.endPos))));
		}
	    }

	    activity.lastDisplayedEndPos = activity.endPos;
	}

	activity.handler.postDelayed(activity.timerRunnable, 100);
    }
}
