package com.obsatix.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;

class PlaySongConnection implements ServiceConnection{
	
	final SongMenuListener5 menu;
	
	PlaySongConnection(SongMenuListener5 menuListener){
		this.menu = menuListener;
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name){}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service){
		if(PlaybackController.service != null){
			// The queue is the fragment's id array, so playIndex's index must be the list position.
			PlaybackController.service.setPlayIds(menu.fragment.songIds);
			int result = PlaybackController.service.playIndex(menu.position);
    		menu.fragment.playRequested = true;
    		// A negative result from playIndex is treated as a failure: the play flag is cleared and
    		// no player screen opens.
    		if(result < 0){
        		menu.fragment.playRequested = false;
        		Toast.makeText(menu.fragment.context, "File error", Toast.LENGTH_LONG).show();
    		}
    		else{
    			Intent intent = new Intent(menu.fragment.context, PlayerPager.class);
    			intent.putExtra("playFlag", "native");
    	    	menu.fragment.startActivity(intent);
    		}
		}
		else{
			// With no service instance, the player screen opens without a queue being set.
			Intent intent = new Intent(menu.fragment.context, PlayerPager.class);
			intent.putExtra("playFlag", "native");
	    	menu.fragment.startActivity(intent);
		}
	}
	
}
