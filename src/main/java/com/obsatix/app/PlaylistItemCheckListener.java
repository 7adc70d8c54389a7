package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Records each toggle as "index,checked". The opposite state's entry goes, so each index keeps
 * only its last state.
 */
class PlaylistItemCheckListener implements DialogInterface.OnMultiChoiceClickListener {
  final SongMenuListener2 parent;

  PlaylistItemCheckListener(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2, final boolean p3) {
    parent.pendingChoices.remove(p2 + "," + !p3);
    if (!parent.pendingChoices.contains(p2 + "," + p3)) 
      parent.pendingChoices.add(p2 + "," + p3);
  }

}
