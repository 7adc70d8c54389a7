/*
 * On each data change, copies the source's timer list into the activity and applies its first
 * entry. A null list, an empty list or a null first entry instead applies a zeroed
 * SleepTimerEntry(0,0,0,null).
 */
package com.obsatix.app;

import android.database.DataSetObserver;

import com.obsatix.mmdhoopoe.sleep.SleepTimerEntry;
import com.obsatix.mmdhoopoe.sleep.SleepTimerList;
import com.obsatix.app.util.Logger;

class SleepTimerObserver extends DataSetObserver{
	final SleepTimerList source;
	final SleepTimerActivity activity;
	
	SleepTimerObserver(SleepTimerActivity activity, SleepTimerList source){
		super();
		this.activity = activity;
		this.source = source;
	}
	
	@Override
	public void onChanged(){
		super.onChanged();
		activity.timers = source.getTimers();
		if(activity.timers != null && !activity.timers.isEmpty()  && activity.timers.get(0) != null){
			activity.applyTimer((SleepTimerEntry) activity.timers.get(0));
		}
		else if((activity.timers != null && activity.timers.isEmpty()) || (activity.timers != null ? (SleepTimerEntry) activity.timers.get(0) : null) == null)
			activity.applyTimer(new SleepTimerEntry(0,0,0,null));
	}
	
	@Override
	public void onInvalidated(){
		Logger.logInfo("", "iii");
		super.onInvalidated();
	}
	
}
