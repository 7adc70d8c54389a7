package com.obsatix.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.mmdhoopoe.sleep.SleepTimerEntry;
import com.obsatix.mmdhoopoe.sleep.SleepTimerList;

import java.util.List;

// Sleep timer screen: lists the timers; the one picked is handed to the player service, which stops playback when it runs out.
public class SleepTimerActivity extends Activity implements AdapterView.OnItemClickListener {

	List timers;
	private SleepTimerList timerList;
	private SleepTimerObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setTitle(R.string.alarm_sleep_title);
		timerList = new SleepTimerList();
		// "Off" is a zero timer, the same as the one applied when no timer is chosen.
		timerList.add(new SleepTimerEntry(0, 0, 0, getString(R.string.alarm_sleep_off)));
		// Each entry splits into hours and minutes: 90 gives 1 h 30 min.
		for(int minutes : getResources().getIntArray(R.array.alarm_sleep_minutes)){
			timerList.add(new SleepTimerEntry(minutes / 60, minutes % 60, 0,
					getString(R.string.alarm_sleep_after, minutes)));
		}
		// The list positions match the timer indexes used by choose, with "Off" at position 0.
		timers = timerList.getTimers();
		observer = new SleepTimerObserver(this, timerList);
		timerList.registerObserver(observer);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, timers));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		timerList.choose(position);
	}

	/**
	 * Binds to the player service; the connection sets the timer and closes this screen.
	 */
	void applyTimer(SleepTimerEntry entry){
		PlaybackController.bindToService(this, new SleepTimerConnection(this, entry.getSeconds()));
	}

	@Override
	protected void onDestroy(){
		// The observer is unregistered and the service is unbound before the screen goes, so
		// neither outlives it.
		timerList.unregisterObserver(observer);
		PlaybackController.unbindFromService(this);
		super.onDestroy();
	}
}
