package com.obsatix.app;

import android.content.DialogInterface;

/**
 * Applies every recorded toggle in click order; each playlist has one, its last checked or
 * unchecked state.
 */
class PlaylistConfirmListener3 implements DialogInterface.OnClickListener {
  final SongMenuListener2 parent;

  PlaylistConfirmListener3(final SongMenuListener2 menuListener) {
    this.parent = menuListener;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Puts the shared cursor back on this song's row, because addToPlaylists reads its columns.
    parent.cursor.moveToPosition(parent.position);
    for (int i = 0; i < parent.pendingChoices.size(); i++) {
      String change = (String) parent.pendingChoices.get(i);
      String[] info = change.split(",");
      parent.fragment.addToPlaylists(info, parent.filePath, parent.cursor);
    }
  }

}
