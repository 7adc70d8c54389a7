/*
 * Applies the ring type picked in a single-choice dialog to the menu's file when its confirm
 * button is pressed. The choice is the one ChoiceSelectListener stored in the fragment.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class ChoiceActionListener implements DialogInterface.OnClickListener{


    final  SongMenuListener5 menuListener;

    ChoiceActionListener(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // 0 sets a ringtone, 1 a notification sound and 2 an alarm; any other value does nothing,
        // and the button index is not used.
        switch(menuListener.fragment.lastPosition)
        {
                default:
                break;

                case 0:
                menuListener.fragment.setAsRingtone(menuListener.file);
                break;

                case 1:
                menuListener.fragment.setAsNotification(menuListener.file);
                break;

                case 2:
                menuListener.fragment.setAsAlarm(menuListener.file);
                break;
        }
    }


}
