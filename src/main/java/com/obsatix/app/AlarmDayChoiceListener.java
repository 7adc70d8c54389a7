package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Keeps the repeat days as a bit mask where list item n is bit n.
 */
class AlarmDayChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final AlarmActivity activity;

    AlarmDayChoiceListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Each list item is kept as one bit of the mask
        if (isChecked) {
            // For example, ticking items 0 and 2 gives 0b101, which is 5.
            activity.repeatDays |= 1 << which;
        } else {
            activity.repeatDays &= ~(1 << which);
        }
    }
}
