/*
 * Play button handler: shows the stop icon, then asks the activity to play from the selection
 * start, startPos.
 */
package com.obsatix.app;

import android.view.View;

class PlayClickListener2 implements View.OnClickListener
{
    final RingdroidEditActivity activity;

    PlayClickListener2(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(View sender)
    {
	activity.playButton.setImageResource(R.drawable.media_stop);
	activity.onPlay(activity.startPos);
    }
}
