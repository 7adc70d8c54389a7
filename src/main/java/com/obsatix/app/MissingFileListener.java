/*
 * Handles the single "delete" item shown for a row whose file no longer exists by deleting the
 * rows of the fragment's list table whose m_fpath equals the file's absolute path; the file itself
 * is not touched.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import java.io.File;

class MissingFileListener implements DialogInterface.OnClickListener {
  final File file;
  final SongListFragment3 fragment;

  MissingFileListener(final SongListFragment3 fragment, final File file) {
    this.fragment = fragment;
    this.file = file;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    String filePath = file.getAbsolutePath();
    fragment.database.delete2(fragment.listName, "m_fpath=?", new String[] {filePath});
  }
}
