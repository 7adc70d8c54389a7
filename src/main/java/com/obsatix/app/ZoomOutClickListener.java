/*
 * Zoom-out button handler: zooms the waveform out first, so the activity's onZoomChanged runs
 * after the new zoom level is set.
 */
package com.obsatix.app;

import android.view.View;

class ZoomOutClickListener implements View.OnClickListener
{
    final RingdroidEditActivity activity;

    ZoomOutClickListener(RingdroidEditActivity activity)
    {
	this.activity = activity;
    }

    public void onClick(View sender)
    {
	activity.waveformView.zoomOut();
	activity.onZoomChanged();
    }
}
