/*
 * Opens a share chooser with a plain-text recommendation of the app, built from the app name
 * string and a store link.
 */
package com.obsatix.app;

import android.content.Intent;
import android.view.View;

class ShareAppListener implements View.OnClickListener {
    final PlaybackFragment host;

    ShareAppListener(PlaybackFragment fragment) {
        host = fragment;
    }

    @Override
    public void onClick(View v) {
        String info = "The app of "
                + host.context.getString(R.string.app_name)
                + " is an application that features funny sounds that can be use as ringtones. There are funny sounds with more to come. Click sound to save as ringtones, notification ringtones, or alarm ringtones. Therefore I highly recommend it to you, sincerely hope you will love it. ";
        // The link ends with the running package's name, so it points to this app's own listing.
        String link = "https://play.google.com/store/apps/details?id=" + host.context.getPackageName();
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                info + link);
        // The new-task flag is set on the inner send intent; the chooser wrapping it is started
        // from the host fragment.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        host.startActivity(Intent.createChooser(intent, "Share"));
    }
}
