package com.obsatix.mmdhoopoe.sleep;

import android.database.DataSetObservable;

import java.util.ArrayList;
import java.util.List;

// The sleep timer screen's timers; the chosen one is moved first and the observers are told.
public class SleepTimerList extends DataSetObservable {

	private final List timers = new ArrayList();

	public List getTimers(){
		return timers;
	}

	public void add(SleepTimerEntry entry){
		timers.add(entry);
	}

	/**
	 * Puts the timer at this position first, where the observers take the timer in force from.
	 */
	public void choose(int position){
		// remove returns the moved entry. A position out of range throws before anything moves.
		// Choosing position 0 leaves the order as it was.
		timers.add(0, timers.remove(position));
		notifyChanged();
	}
}
