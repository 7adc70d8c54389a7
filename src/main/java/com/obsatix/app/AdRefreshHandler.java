/*
 * Drives a repeating ad fetch: scheduleRefresh posts message 4 at once, each handling calls getAd
 * and reposts 4 after 30000 ms, and cancelRefresh removes any pending 4.
 */
package com.obsatix.app;

import android.os.Handler;
import android.os.Message;

import com.millennialmedia.android.MMAdView;

import java.lang.ref.WeakReference;

class AdRefreshHandler extends Handler
{
	private final WeakReference viewRef;
	
	public AdRefreshHandler( MMAdView view )
	{
		super();
		this.viewRef = new WeakReference( view );
	}
	public void handleMessage( Message msg )
	{
		switch( msg.what )
		{
			case 4:
				MMAdView ad = (MMAdView)viewRef.get();
				// If the view has been collected, nothing is reposted and the refresh chain ends.
				if( ad != null )
				{
					ad.getAd();
					sendEmptyMessageDelayed( 4, 30000 );
				}
			break;
		}
	}
	
	public void cancelRefresh()
	{
		removeMessages( 4 );
	}
	
	public void scheduleRefresh()
	{
		sendEmptyMessage( 4 );
	}
}
