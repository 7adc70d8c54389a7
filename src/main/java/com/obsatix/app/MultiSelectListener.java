package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each playlist checkbox the user toggles, as an "index,checked" string.
 */
class MultiSelectListener implements DialogInterface.OnMultiChoiceClickListener{


    final SongMenuListener6 menuListener;

    MultiSelectListener(SongMenuListener6 songmenulistener1)
    {
        super();
        this.menuListener = songmenulistener1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean flag)
    {
        // Checking a box and then unchecking it replaces "2,true" with "2,false".
        menuListener.selectedItems.remove(i+","+!flag);
        if(!menuListener.selectedItems.contains(i+","+flag))
            menuListener.selectedItems.add(i+","+flag);
    }


}
