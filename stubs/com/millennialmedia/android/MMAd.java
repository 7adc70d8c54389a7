// Stand-in for the ad SDK: serves no ad.
package com.millennialmedia.android;

/**
 * An ad (banner or interstitial) reporting to one RequestListener.
 */
public interface MMAd {
	void setListener(RequestListener listener);
}
