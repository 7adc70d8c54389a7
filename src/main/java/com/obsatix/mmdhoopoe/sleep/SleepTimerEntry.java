package com.obsatix.mmdhoopoe.sleep;

// One sleep timer choice: how long until playback stops, and the label shown for it.
public class SleepTimerEntry {

	final int hours;
	final int minutes;
	final int seconds;
	final String label;

	public SleepTimerEntry(int hours, int minutes, int seconds, String label){
		this.hours = hours;
		this.minutes = minutes;
		this.seconds = seconds;
		this.label = label;
	}

	/**
	 * The whole duration in seconds; 0 means no timer.
	 */
	public int getSeconds(){
		// Example: hours 1, minutes 30, seconds 0 gives 3600 + 1800 = 5400. No field is
		// range-checked, so 90 minutes works as well.
		return hours * 3600 + minutes * 60 + seconds;
	}

	@Override
	public String toString(){
		return label;
	}
}
