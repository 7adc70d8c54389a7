/*
 * Records each tick and untick in the album song playlist dialog as an "index,checked" string in
 * the menu listener's list, which ConfirmMultiListener reads on confirm.
 */
package com.obsatix.app;

import android.content.DialogInterface;

class MultiSelectListener implements DialogInterface.OnMultiChoiceClickListener{


    final SongMenuListener6 menuListener;

    MultiSelectListener(SongMenuListener6 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked)
    {
        // Checking a box and then unchecking it replaces "2,true" with "2,false".
        menuListener.selectedItems.remove(which+","+!isChecked);
        // The contains check keeps one entry per index and state.
        if(!menuListener.selectedItems.contains(which+","+isChecked))
            menuListener.selectedItems.add(which+","+isChecked);
    }


}
