/*
 * Dialog item listener that deletes the library row whose m_fpath equals the stored path,
 * whichever item was chosen; this listener does not touch the file on disk.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class DeleteSongListener implements DialogInterface.OnClickListener{
	
	final String path;
	final SongListFragment5 fragment;
	
	DeleteSongListener(SongListFragment5 f, String p){
		this.fragment = f;
		this.path = p;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int pos){
		fragment.context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath = ?", new String[]{path});
	}
	
}
