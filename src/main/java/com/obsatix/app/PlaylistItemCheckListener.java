package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each toggle as "index,checked". The opposite state's entry goes, so each index keeps
 * only its last state.
 */
class PlaylistItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {
  final SongMenuListener2 parent;

  PlaylistItemCheckListener(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
    parent.pendingChoices.remove(which + "," + !isChecked);
    if (!parent.pendingChoices.contains(which + "," + isChecked)) 
      parent.pendingChoices.add(which + "," + isChecked);
  }

}
