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

  public void onTimeSet(TimePicker timepicker, int i, int j)
  {
    // Hour and minute are stored first so setAlarm can read them.
    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(alarmActivity.getApplicationContext()).edit();
    editor.putInt("AlarmHour", i);
    editor.putInt("AlarmMinute", j);
    editor.apply();
    Alarm_PlayerAlarm.setAlarm(alarmActivity.getApplicationContext(), i, j);
    // Refreshes the shown time after the alarm is rescheduled.
    alarmActivity.updateAlarmTime();
  }

  final AlarmActivity alarmActivity;
}
