package com.obsatix.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obsatix.mmdhoopoe.player.service.StreamingMediaPlaybackService;

import java.util.Calendar;

// The music alarm: an AlarmManager start of the player service with action "com.alarm" and the chosen song, at the next set time on a repeat day.
public class Alarm_PlayerAlarm {

	/**
	 * Switches the alarm on and arms it at hour:minute.
	 */
	static void setAlarm(Context context, int hour, int minute){
		// The switch must be stored first, because updateAlarm cancels instead of arming while
		// AlarmEnable is false.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AlarmEnable", true).apply();
		updateAlarm(context, hour, minute);
	}

	/**
	 * Arms the alarm at hour:minute if it is switched on and has a song, else cancels it.
	 */
	static void updateAlarm(Context context, int hour, int minute){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Arming and cancelling use the same Intent and request code 0, so cancel finds the
		// PendingIntent that was set; FLAG_UPDATE_CURRENT swaps in the latest song extras.
		Intent intent = new Intent(context, StreamingMediaPlaybackService.class).setAction("com.alarm");
		// -1 when no song has ever been set.
		intent.putExtra("AlarmTrackID", prefs.getLong("AlarmTrackID", -1l));
		// A missing list becomes an empty int array, not null.
		intent.putExtra("AlarmTrackIDs", parseIds(prefs.getString("AlarmTrackIDs", "")));
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		PendingIntent operation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? PendingIntent.getForegroundService(context, 0, intent, flags)
				: PendingIntent.getService(context, 0, intent, flags);
		// Without a stored song list there is nothing to play, so the alarm is cancelled just like
		// a switched-off one.
		if(!prefs.getBoolean("AlarmEnable", false) || !prefs.contains("AlarmTrackIDs")){
			alarmManager.cancel(operation);
			return;
		}
		long time = nextTime(hour, minute, prefs.getInt("AlarmRep", 0), System.currentTimeMillis());
		// Only an exact alarm may start the service from the background on Android 12 and later.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()){
			alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(time, null), operation);
		}else{
			// Inexact fallback, so the system may deliver this alarm late.
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
		}
	}

	/**
	 * Called by the player service when the alarm has gone off: a one-time alarm is switched off,
	 * a repeating one is armed for its next day.
	 */
	public static void alarmFired(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Mask 0 means a one-time alarm; switching it off makes the updateAlarm call below cancel
		// it.
		if(prefs.getInt("AlarmRep", 0) == 0){
			prefs.edit().putBoolean("AlarmEnable", false).apply();
		}
		// Re-arms from the saved time; because nextTime returns a time after now, a repeating
		// alarm moves on to its next day.
		updateAlarm(context, prefs.getInt("AlarmHour", AlarmActivity.DEFAULT_HOUR), prefs.getInt("AlarmMinute", 0));
	}

	/**
	 * Keeps the song the alarm plays: its index in the ids of the list it was picked from.
	 */
	static void setTrack(Context context, long index, int[] ids){
		StringBuilder sb = new StringBuilder();
		for(int id : ids){
			// Example: ids {5, 9, 12} are stored as "5,9,12"; an empty array stores "", which
			// contains() still counts as a stored list.
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong("AlarmTrackID", index).putString("AlarmTrackIDs", sb.toString()).apply();
	}

	private static int[] parseIds(String text){
		// "".split(",") yields one empty part, which parseInt rejects, so an empty string maps to
		// no ids; any non-numeric part throws NumberFormatException.
		String[] parts = text.length() > 0 ? text.split(",") : new String[0];
		int[] ids = new int[parts.length];
		for(int i = 0; i < parts.length; i++){
			ids[i] = Integer.parseInt(parts[i]);
		}
		return ids;
	}

	/**
	 * The first hour:minute after now on a day of the repeat mask (bit 0 = Sunday); any day if the
	 * mask is 0.
	 */
	static long nextTime(int hour, int minute, int repeat, long now){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		// Clearing seconds and milliseconds makes the alarm fire at the start of the minute and
		// makes the test below compare whole minutes.
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// A time equal to now counts as passed, so an alarm that has just fired moves at least one
		// day on.
		if(calendar.getTimeInMillis() <= now){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Seven steps cover a whole week. DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus 1 gives
		// the mask bit. Example: now is Friday 08:00, the alarm is 07:00 and the mask is 0b0000010
		// (Monday only): Saturday and Sunday are skipped and Monday 07:00 is returned.
		for(int i = 0; i < 7 && repeat != 0
				&& (repeat & (1 << (calendar.get(Calendar.DAY_OF_WEEK) - 1))) == 0; i++){
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return calendar.getTimeInMillis();
	}
}
