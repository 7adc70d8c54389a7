/*
 * Listens for ad requests. Only a failure does anything: it bumps a shared static counter and
 * fetches the interstitial again while the counter is at most 3.
 */
package com.obsatix.app;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.RequestListener;
import com.obsatix.mmdhoopoe.player.common.AdFailureCounter;

class MainAdListener implements RequestListener {
	
	final  Main_pager0 mainPager;

	MainAdListener(Main_pager0 mainPager) {
		this.mainPager = mainPager;
	}
	@Override
    public void MMAdOverlayLaunched(MMAd ad) {
    }
    @Override
    public void requestCompleted(MMAd ad) {
  
    }
    @Override
    public void requestFailed(MMAd ad, MMException exception) {
    	 // The counter is static and never reset here; starting from 0, failures 1 to 3 each fetch
    	 // again and the fourth does not.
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
