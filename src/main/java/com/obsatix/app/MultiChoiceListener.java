package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each playlist checkbox the user toggles, as an "index,checked" string.
 */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{


    final SongMenuListener5 menuListener;

    MultiChoiceListener(SongMenuListener5 menuListener)
    {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked)
    {
        // Toggling a box on and then off replaces "2,true" with "2,false", so only the last state
        // gets passed on.
        menuListener.selectedPlaylists.remove(i+","+!isChecked);
        if(!menuListener.selectedPlaylists.contains(i+","+isChecked))
            menuListener.selectedPlaylists.add(i+","+isChecked);
    }


}
