/*
 * Item listener for the one-entry "delete" dialog shown for a favorite whose file is missing; it
 * removes the library rows whose m_fpath matches that path through the content resolver.
 */
package com.obsatix.app;

import android.content.DialogInterface;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class DeleteFavoriteListener implements DialogInterface.OnClickListener {

	 DeleteFavoriteListener(FavoritesFragment fragment,String filePath) {
		this.fragment = fragment;
		path = filePath;
	}

	final FavoritesFragment fragment;
	final String path;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		fragment.context.getContentResolver().delete(AllSongUris.baseUri, "m_fpath = ?", new String[]{path});
	}

}
