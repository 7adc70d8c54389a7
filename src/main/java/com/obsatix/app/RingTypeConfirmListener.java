/*
 * On confirm of the ring type dialog, applies the menu's file as a ringtone, notification or alarm
 * sound, using the type RingTypeSelectListener stored on the fragment.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class RingTypeConfirmListener implements DialogInterface.OnClickListener{

    final SongMenuListener6 menuListener;

    RingTypeConfirmListener(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // 0 sets a ringtone, 1 a notification sound and 2 an alarm; any other value does nothing,
        // and the button index is not used.
        switch(menuListener.fragment.ringtoneType)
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
