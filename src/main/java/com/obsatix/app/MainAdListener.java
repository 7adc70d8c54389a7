package com.obsatix.app;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;
import com.obsatix.mmdhoopoe.player.common.AdFailureCounter;

/**
 * Ad callbacks: only a failed request does anything, retrying the interstitial.
 */
class MainAdListener implements RequestListener {
	
	final  Main_pager0 mainPager;

	MainAdListener(Main_pager0 mTabPager) {
		mainPager = mTabPager;
	}
	@Override
    public void MMAdOverlayLaunched(MMAd arg0) {
    }
    @Override
    public void requestCompleted(MMAd arg0) {
  
    }
    @Override
    public void requestFailed(MMAd arg0, MMException arg1) {
    	 // Shared counter caps retries at three per process.
    	 AdFailureCounter.counter++;
         if (AdFailureCounter.counter <= 3) {
             Main_pager0.interstitial.fetch();
         }
    	
    }

	@Override
    public void MMAdOverlayClosed(MMAd ad) {
    }

    @Override
    public void onSingleTap(MMAd ad) {
    }

    @Override
    public void MMAdRequestIsCaching(MMAd ad) {
    }
}
