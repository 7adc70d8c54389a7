/*
 * Forwards each click on the view it is attached to into handleButtonClick on the AlarmActivity it
 * was built with.
 */
package com.obsatix.app;

import android.view.View;

class AlarmButtonListener implements View.OnClickListener {
    final AlarmActivity activity;
    AlarmButtonListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.handleButtonClick();
    }
}
