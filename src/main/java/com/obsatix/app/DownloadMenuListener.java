/*
 * Handles the item menu for a downloaded file whose file exists. It holds the fragment, the path
 * and the row's cursor so that each choice can call back into DownloadedFragment.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;

class DownloadMenuListener implements DialogInterface.OnClickListener {
    final DownloadedFragment fragment;
    final String filePath;
    final Cursor cursor;

    DownloadMenuListener(final DownloadedFragment fragment, final String filePath,final Cursor cursor) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.cursor = cursor;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The index is the position in the menu list; 0 moves the file into the library, 1 asks
		// for confirmation first, and any other index does nothing.
		switch (which) {
		case 0:
			fragment.moveToLibrary(filePath, cursor);
			break;
		case 1:
            // Passing this listener lets ConfirmDeleteListener reach the fragment and path once OK
            // is pressed.
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context)
                    .setTitle(R.string.delete).setMessage(
                            R.string.confirm_delete)
                    .setPositiveButton(R.string.dialog_btn_ok,
                            new ConfirmDeleteListener(this))
                    .setNegativeButton(R.string.dialog_btn_cancel,
                            new CancelListener(this));
            builder.create().show();
			break;
		}
	}
}
