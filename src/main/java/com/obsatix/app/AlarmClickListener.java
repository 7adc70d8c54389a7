/*
 * Forwards each click on its view to AlarmActivity.handleButtonClick, keeping no state besides
 * that activity.
 */
package com.obsatix.app;

import android.view.View;

final class AlarmClickListener implements android.view.View.OnClickListener {

	AlarmClickListener(AlarmActivity alarmactivity) {
		this.alarmActivity = alarmactivity;
	}

	public void onClick(View v) {
		alarmActivity.handleButtonClick();
	}

	private final AlarmActivity alarmActivity;
}
