/*
 * Saves the alarm checkbox state whenever it is clicked and then reschedules the alarm. Each click
 * writes the box's checked state under "AlarmEnable" in the default shared preferences, then
 * passes the activity's alarm hour and minute to Alarm_PlayerAlarm.updateAlarm.
 */
package com.obsatix.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

class AlarmEnableListener implements View.OnClickListener {
  final AlarmActivity activity;

  AlarmEnableListener(final AlarmActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    final CheckBox checkBox = (CheckBox) activity.findViewById(R.id.AlarmEnable);
    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
    editor.putBoolean("AlarmEnable", checkBox.isChecked());
    // apply updates the in-memory preferences before returning, so a read of "AlarmEnable" made
    // during updateAlarm sees the new state.
    editor.apply();
    Alarm_PlayerAlarm.updateAlarm(activity.getApplicationContext(), activity.alarmHour, activity.alarmMinute);
  }
}
