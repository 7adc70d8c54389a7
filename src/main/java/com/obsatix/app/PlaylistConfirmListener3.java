package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Applies every recorded toggle in click order; each playlist has one, its last checked or
 * unchecked state.
 */
class PlaylistConfirmListener3 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  PlaylistConfirmListener3(final SongMenuListener2 p1) {
    this.parent = p1;
  }

  @Override
  public void onClick(final DialogInterface p1, final int p2) {
    // Puts the shared cursor back on this song's row, because addToPlaylists reads its columns.
    parent.cursor.moveToPosition(parent.position);
    for (int i = 0; i < parent.pendingChoices.size(); i++) {
      String change = (String) parent.pendingChoices.get(i);
      String[] info = change.split(",");
      parent.fragment.addToPlaylists(info, parent.filePath, parent.cursor);
    }
  }

}
