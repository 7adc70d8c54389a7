package com.obsatix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

// Music alarm screen: time, repeat days and switch of the alarm that plays the song it was opened for.
public class AlarmActivity extends Activity {

	/**
	 * Used while no alarm hour has been saved; Alarm_PlayerAlarm.alarmFired falls back to the same
	 * constant, so both read the same default.
	 */
	static final int DEFAULT_HOUR = 7;

	int alarmHour;
	int alarmMinute;
	/** Saved repeat days, bit n = list item n (Sunday first). */
	int alarmRepeat;
	/** The repeat days being ticked in the open dialog. */
	int repeatDays;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_activity);
		Intent intent = getIntent();
		// Only a launch carrying a song list replaces the alarm's song; any other launch keeps the
		// saved one.
		if(intent.getIntArrayExtra("AlarmTrackIDs") != null){
			// The saved song is an index into the id list; it is 0 when the "AlarmTrackID" extra
			// is missing.
			Alarm_PlayerAlarm.setTrack(getApplicationContext(), intent.getLongExtra("AlarmTrackID", 0l),
					intent.getIntArrayExtra("AlarmTrackIDs"));
		}
		findViewById(R.id.alarm_time).setOnClickListener(new AlarmClickListener(this));
		findViewById(R.id.alarm_set_time).setOnClickListener(new AlarmButtonListener(this));
		findViewById(R.id.alarm_set_days).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				showRepeatDialog();
			}
		});
		findViewById(R.id.AlarmEnable).setOnClickListener(new AlarmEnableListener(this));
		// Must run before updateAlarm below, because it loads alarmHour and alarmMinute from the
		// preferences.
		refreshAlarm();
		// An enabled alarm now plays the song this screen was opened for.
		Alarm_PlayerAlarm.updateAlarm(getApplicationContext(), alarmHour, alarmMinute);
	}

	/**
	 * Opens the time picker at the alarm's time.
	 */
	void handleButtonClick(){
		new TimePickerDialog(this, new AlarmTimeSetListener(this), alarmHour, alarmMinute,
				DateFormat.is24HourFormat(this)).show();
	}

	void showRepeatDialog(){
		// The dialog starts from the saved days; ticking changes repeatDays, so alarmRepeat still
		// holds the saved mask if the dialog is cancelled.
		repeatDays = alarmRepeat;
		boolean[] checked = new boolean[7];
		for(int i = 0; i < 7; i++){
			// Example: mask 0b0000011 ticks Sunday and Monday.
			checked[i] = (repeatDays & (1 << i)) != 0;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.alarm_repeat)
				.setMultiChoiceItems(dayNames(DateFormatSymbols.getInstance().getWeekdays()), checked,
						new AlarmDayChoiceListener(this))
				.setPositiveButton(android.R.string.ok, new AlarmRepeatListener(this))
				.setNegativeButton(android.R.string.cancel, null)
				.create().show();
	}

	/**
	 * Reloads the saved repeat days and switch, and shows them with the time.
	 */
	void refreshAlarm(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		alarmRepeat = prefs.getInt("AlarmRep", 0);
		String text;
		// 0 means no repeat day, which is a one-time alarm; 0x7F has all seven bits set, which is
		// every day.
		if(alarmRepeat == 0){
			text = getString(R.string.alarm_once);
		}else if(alarmRepeat == 0x7F){
			text = getString(R.string.alarm_every_day);
		}else{
			String[] names = dayNames(DateFormatSymbols.getInstance().getShortWeekdays());
			StringBuilder sb = new StringBuilder();
			// Example: mask 0b0100010 (34) shows the short names of Monday and Friday, joined by
			// ", ".
			for(int i = 0; i < 7; i++){
				if((alarmRepeat & (1 << i)) != 0){
					sb.append(sb.length() > 0 ? ", " : "").append(names[i]);
				}
			}
			text = sb.toString();
		}
		((TextView) findViewById(R.id.alarm_days)).setText(text);
		// Also reloads the time and the switch, so one call refreshes the whole screen.
		updateAlarmTime();
	}

	/**
	 * Reloads the saved time and switch and shows them.
	 */
	void updateAlarmTime(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		alarmHour = prefs.getInt("AlarmHour", DEFAULT_HOUR);
		alarmMinute = prefs.getInt("AlarmMinute", 0);
		// Only hour and minute are set; the date part stays today's and is not shown by the time
		// format.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
		calendar.set(Calendar.MINUTE, alarmMinute);
		((TextView) findViewById(R.id.alarm_time)).setText(DateFormat.getTimeFormat(this).format(calendar.getTime()));
		((CheckBox) findViewById(R.id.AlarmEnable)).setChecked(prefs.getBoolean("AlarmEnable", false));
	}

	/** Sunday to Saturday, list item n = bit n. */
	private static String[] dayNames(String[] weekdays){
		// Weekday arrays are indexed by the Calendar constants SUNDAY = 1 to SATURDAY = 7, with
		// slot 0 unused; copying 1 up to 8 (exclusive) gives seven names, where index n matches
		// bit n.
		return Arrays.copyOfRange(weekdays, Calendar.SUNDAY, Calendar.SATURDAY + 1);
	}
}
