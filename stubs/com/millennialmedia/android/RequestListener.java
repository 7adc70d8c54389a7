// Stand-in for the ad SDK: serves no ad.
package com.millennialmedia.android;

/**
 * Ad request and overlay callbacks.
 */
public interface RequestListener {
	void MMAdOverlayLaunched(MMAd ad);

	void requestCompleted(MMAd ad);

	void requestFailed(MMAd ad, MMException e);

	void MMAdOverlayClosed(MMAd ad);

	void onSingleTap(MMAd ad);

	void MMAdRequestIsCaching(MMAd ad);
}
