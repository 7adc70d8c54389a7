/*
 * Opens the dialog for naming a new playlist. The inflated view and its text field are stored on
 * the fragment, because the OK listener reads the typed name through fragment.nameInput and not
 * from the dialog. OK goes to CreatePlaylistClickListener; Cancel only closes the dialog.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

class AddPlaylistClickListener implements View.OnClickListener{
    final PlaylistFragment fragment;

    AddPlaylistClickListener(PlaylistFragment addPlaylistFragment)
    {
        fragment = addPlaylistFragment;
    }

    @Override
    public void onClick(View v) {
        // The decor view is passed only so the layout gets parent layout params; attachToRoot is
        // false, so the dialog becomes the view's only parent.
        fragment.dialogView = LayoutInflater.from(fragment.activity)
                .inflate(R.layout.ms_createitem_view, (ViewGroup) fragment.getActivity().getWindow()
                        .getDecorView(), false);
        fragment.nameInput = (EditText)fragment.dialogView.findViewById(R.id.ms_creat_item);
        new AlertDialog.Builder(fragment.activity)
                .setTitle("Create item")
                .setView(fragment.dialogView)
                .setPositiveButton(fragment.getString(R.string.dialog_btn_ok),
                        new CreatePlaylistClickListener(AddPlaylistClickListener.this))
                .setNegativeButton(fragment.getString(R.string.dialog_btn_cancel),
                        new CancelClickListener(AddPlaylistClickListener.this)).create().show();
    }
}
