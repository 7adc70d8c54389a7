/*
 * Keeps the selection in step with typed values: after each edit, the focused start or end field
 * is parsed as seconds, converted to waveform pixels, and the display is redrawn.
 */
package com.obsatix.app;

import android.text.Editable;
import android.text.TextWatcher;

class EditFieldTextWatcher implements TextWatcher
{
    final RingdroidEditActivity activity;

    EditFieldTextWatcher(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {

	// Focus picks the field the user is typing in, so text set by code on an unfocused field is
	// not parsed back.
	if (activity.startText.hasFocus())
	{
	    try
	    {
		activity.startPos = activity.waveformView.secondsToPixels(Double.parseDouble(activity.startText.getText().toString()));
		activity.updateDisplay();
	    }
	    catch (NumberFormatException e)
	    {
		// Text that is not a number, including an empty field, leaves the position unchanged.
		e.printStackTrace();
	    }
	}

	if (activity.endText.hasFocus())
	{
	    try
	    {
		activity.endPos = activity.waveformView.secondsToPixels(Double.parseDouble(activity.endText.getText().toString()));
		activity.updateDisplay();
	    }
	    catch (NumberFormatException e)
	    {
		e.printStackTrace();
	    }
	}
    }
}
