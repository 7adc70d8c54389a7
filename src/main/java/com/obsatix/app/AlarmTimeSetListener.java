/*
 * Handles the time picked in an alarm dialog: it saves the hour and minute to the default shared
 * preferences, passes them to Alarm_PlayerAlarm.setAlarm, and then asks the activity to refresh
 * the alarm time it shows.
 */
package com.obsatix.app;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TimePicker;

class AlarmTimeSetListener
  implements TimePickerDialog.OnTimeSetListener
{

  AlarmTimeSetListener(AlarmActivity alarmActivity)
  {
    this.alarmActivity = alarmActivity;
  }

  public void onTimeSet(TimePicker view, int hourOfDay, int minute)
  {
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(alarmActivity.getApplicationContext()).edit();
    editor.putInt("AlarmHour", hourOfDay);
    editor.putInt("AlarmMinute", minute);
    // apply() updates the in-memory preferences at once, so updateAlarmTime already sees the new
    // hour and minute.
    editor.apply();
    Alarm_PlayerAlarm.setAlarm(alarmActivity.getApplicationContext(), hourOfDay, minute);
    alarmActivity.updateAlarmTime();
  }

  final AlarmActivity alarmActivity;
}
