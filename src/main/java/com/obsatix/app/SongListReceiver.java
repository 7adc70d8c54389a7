/*
 * Rebuilds the fragment's songIds from the adapter's current cursor when a registered broadcast
 * arrives. Nothing happens while the adapter or its cursor is still null.
 */
package com.obsatix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SongListReceiver extends BroadcastReceiver{
	
	final SongListFragment5 fragment;
	
	SongListReceiver(SongListFragment5 f){
		super();
		fragment = f;
	}
		
	@Override
	public void onReceive(Context c, Intent intent){
		if(fragment.adapter != null && fragment.adapter.getCursor() != null)
			fragment.loadSongIds(fragment.adapter.getCursor());
	}

}
