/*
 * Zoom-in button handler: zooms the waveform in, then calls the activity's onZoomChanged.
 */
package com.obsatix.app;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener
{
    final RingdroidEditActivity activity;

    ZoomInClickListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(View sender)
    {
	activity.waveformView.zoomIn();
	activity.onZoomChanged();
    }
}
