/*
 * Background setup for playback: loads the stored seek test result from the activity's
 * preferences, then prepares a MediaPlayer on the activity's file for the music stream.
 */
package com.obsatix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

class SeekTestThread extends Thread
{
    final RingdroidEditActivity activity;

    SeekTestThread(RingdroidEditActivity activity)
    {
	super();
	this.activity = activity;
    }

    @Override
    public void run()
    {
	SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
	activity.seekTestResult = SettingsLoader.loadSeekTestResult(prefs);
	
	System.out.println("Seek test done, creating media player.");
	try
	{
	    MediaPlayer player = new MediaPlayer();
	    player.setDataSource(activity.file.getAbsolutePath());
	    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	    player.prepare();
	    // The player is set on the activity only after prepare succeeds; on an IOException the
	    // field is left as it was and a read error is posted.
	    activity.player = player;
	}
	catch (IOException e)
	{
	    activity.handler.post(new ReadErrorRunnable(this, e));
	}
    }
}
