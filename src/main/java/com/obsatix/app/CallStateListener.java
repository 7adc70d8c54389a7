package com.obsatix.app;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener
{
    final RingdroidEditActivity editActivity;

    CallStateListener(RingdroidEditActivity editActivity)
    {
	super();
	this.editActivity = editActivity;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber)
    {
	// Ringing or off-hook with a file loaded: if playback is running, record where it was and mark
	// it to resume.
	if ((state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK)
		&& editActivity.soundFile != null)
	{
	    if (editActivity.isPlaying)
	    {
		if (editActivity.player != null)
		{
		    // The player position is relative to playStartOffset, so the offset is added before
		    // converting to a waveform pixel position.
		    int lastPosition = editActivity.player.getCurrentPosition() + editActivity.playStartOffset;
		    editActivity.resumePosition = editActivity.waveformView.millisecsToPixels(lastPosition);
		    editActivity.onPlay(editActivity.startPos);
		    editActivity.resumeAfterCall = true;
		}
	    }
	    else if (state == TelephonyManager.CALL_STATE_RINGING)
	    {
		// Not playing as a call starts, so nothing resumes when the call ends.
		editActivity.resumeAfterCall = false;
	    }
	}

	// Back to idle: resume from the recorded position, but only if playback was running when the
	// call began; the flag is then cleared.
	if (state == TelephonyManager.CALL_STATE_IDLE && editActivity.soundFile != null && editActivity.resumeAfterCall)
	{
	    editActivity.onPlay(editActivity.resumePosition);
	    editActivity.resumeAfterCall = false;
	}

    }
}
