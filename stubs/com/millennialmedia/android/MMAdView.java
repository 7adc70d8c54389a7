// Stand-in for the ad SDK: serves no ad.
package com.millennialmedia.android;

import android.content.Context;
import android.view.View;

/**
 * Banner view; every request fails at once.
 */
public class MMAdView extends View implements MMAd {
	private RequestListener listener;

	public MMAdView(Context context) {
		super(context);
	}

	@Override
	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void getAd() {
		if (listener != null) {
			listener.requestFailed(this, new MMException("No ad available"));
		}
	}
}
