/*
 * Handles the exit button. It finishes the activity, sets the static play mode to 1, saves app
 * settings, stops playback and then ends the whole process.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.AppSettings;
import com.obsatix.app.util.AppUtils;

class ExitListener implements DialogInterface.OnClickListener {
    final Main_pager0 activity;
    ExitListener(Main_pager0 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();

        AppUtils.playMode = 1;
        AppSettings.getInstance().save(Main_pager0.context);
        PlaybackController.stop(Main_pager0.context);

        // This ends the process, so the save and the stop must run before it.
        System.exit(0);
    }
}
