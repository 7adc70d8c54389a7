/*
 * Binds two contact columns as visibility flags. The custom_ringtone view shows when the value is
 * non-empty, and the starred view only when the value is "1". Other columns return false, leaving
 * their binding to SimpleCursorAdapter's default.
 */
package com.obsatix.app;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

class ContactViewBinder implements SimpleCursorAdapter.ViewBinder {
	final ChooseContactActivity contactActivity;

	ContactViewBinder(ChooseContactActivity host) {
		contactActivity = host;
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		String columnName = cursor.getColumnName(column);
		String value = cursor.getString(column);

		if (columnName.equals("custom_ringtone")) {
			if (value != null && value.length() > 0) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		if (columnName.equals("starred")) {
			if (value != null && value.equals("1")) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			return true;
		}
		return false;
	}
}
