package com.obsatix.app;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Saves the days just picked (repeatDays, its low seven bits) as the repeat mask, reschedules the
 * alarm at the activity's hour and minute, and refreshes the display.
 */
class AlarmRepeatListener implements DialogInterface.OnClickListener{
    final AlarmActivity activity;

    AlarmRepeatListener(AlarmActivity alarmActivity){
        activity = alarmActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor editPrefs;

        editPrefs = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
        // Keeps bits 0 to 6 of the picked days; for example 0xFF becomes 0x7F.
        activity.alarmRepeat = activity.repeatDays & 0x7F;
        editPrefs.putInt("AlarmRep", activity.alarmRepeat);
        editPrefs.apply();

        Alarm_PlayerAlarm.setAlarm(activity.getApplicationContext(), activity.alarmHour, activity.alarmMinute);

        activity.refreshAlarm();
    }
}
