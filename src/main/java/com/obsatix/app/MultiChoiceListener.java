package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each playlist checkbox the user toggles, as an "index,checked" string.
 */
class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener{


    final SongMenuListener5 menuListener;

    MultiChoiceListener(SongMenuListener5 songmenulistener1)
    {
        super();
        this.menuListener = songmenulistener1;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean flag)
    {
        // Toggling a box on and then off replaces "2,true" with "2,false", so only the last state
        // gets passed on.
        menuListener.selectedPlaylists.remove(i+","+!flag);
        if(!menuListener.selectedPlaylists.contains(i+","+flag))
            menuListener.selectedPlaylists.add(i+","+flag);
    }


}
