/*
 * Shows a name field and a kind spinner, preselected to ringtone. OK posts one Message to the
 * Handler with the spinner position in arg1 and the typed name in obj. Either button then closes
 * the dialog.
 */
package com.obsatix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

/** Asks the editor's save name and kind; OK sends a Message with obj = name and arg1 = kind. */
class FileSaveDialog extends Dialog implements View.OnClickListener
{
    // Positions in R.array.editor_kinds.
    static final int KIND_MUSIC = 0;
    static final int KIND_ALARM = 1;
    static final int KIND_NOTIFICATION = 2;
    static final int KIND_RINGTONE = 3;

    final Handler response;
    final EditText nameText;
    final Spinner kindSpinner;

    FileSaveDialog(Context context, Handler response, CharSequence defaultName)
    {
	super(context);
	this.response = response;
	setContentView(R.layout.editor_save_dialog);
	setTitle(R.string.editor_save);
	nameText = (EditText) findViewById(R.id.editor_save_name);
	nameText.setText(defaultName);
	kindSpinner = (Spinner) findViewById(R.id.editor_save_kind);
	// New saves start at position 3, the ringtone kind.
	kindSpinner.setSelection(KIND_RINGTONE);
	findViewById(R.id.editor_save_ok).setOnClickListener(this);
	findViewById(R.id.editor_save_cancel).setOnClickListener(this);
    }

    public void onClick(View view)
    {
	if (view.getId() == R.id.editor_save_ok)
	{
	    // arg1 is the raw spinner position, so it equals a KIND_ constant only while the array
	    // keeps that order.
	    response.obtainMessage(0, kindSpinner.getSelectedItemPosition(), 0, nameText.getText().toString())
		    .sendToTarget();
	}
	// Cancel reaches here too but sends no Message, so the Handler hears only of confirmed saves.
	dismiss();
    }
}
