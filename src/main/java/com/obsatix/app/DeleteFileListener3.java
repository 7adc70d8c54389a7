/*
 * On confirm, removes every song provider row whose m_fpath equals the stored path; the button
 * that fired is not checked.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class DeleteFileListener3 implements DialogInterface.OnClickListener {


    final AlbumSongListFragment fragment;

    final String path;


    DeleteFileListener3(AlbumSongListFragment fragment, String path)
    {
        super();
        this.fragment = fragment;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        // The path goes in as a selection argument, so quotes or commas in it need no escaping.
        fragment.context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath = ?", new String[] {
                path
        });
    }


}
