package com.obsatix.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;

/** After a ringtone is saved: sends a Message whose arg1 is the id of the pressed button. */
class AfterSaveActionDialog extends Dialog implements View.OnClickListener
{
    /**
     * Each button press sends one Message here; arg1 carries the pressed button's view id and what
     * is always 0.
     */
    final Handler response;

    AfterSaveActionDialog(Context context, Handler response)
    {
	super(context);
	this.response = response;
	setContentView(R.layout.editor_after_save);
	setTitle(R.string.editor_after_save_title);
	findViewById(R.id.button_make_default).setOnClickListener(this);
	findViewById(R.id.button_choose_contact).setOnClickListener(this);
	findViewById(R.id.editor_button_do_nothing).setOnClickListener(this);
    }

    /**
     * All three buttons end up here, so the receiver can tell them apart only by arg1.
     */
    public void onClick(View view)
    {
	// The dialog stays open: the editor closes it when the save flow ends.
	response.obtainMessage(0, view.getId(), 0).sendToTarget();
    }
}
