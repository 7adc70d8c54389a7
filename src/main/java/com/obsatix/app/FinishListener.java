/*
 * Handles a dialog button that only finishes the given activity, without the steps ExitListener
 * takes.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
    final Main_pager0 activity;
    FinishListener(Main_pager0 main_pager0) {
        this.activity = main_pager0;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        activity.finish();
    }
}
