// Stand-in for the ad SDK: serves no ad.
package com.millennialmedia.android;

import android.content.Context;

/**
 * Full-screen ad; every fetch fails at once.
 */
public class MMInterstitial implements MMAd {
	private RequestListener listener;

	public MMInterstitial(Context context) {
	}

	@Override
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void fetch() {
		if (listener != null) {
			listener.requestFailed(this, new MMException("No ad available"));
		}
	}
}
