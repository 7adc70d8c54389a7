/*
 * Writes a song's favorite flag back to the library provider when its row checkbox is clicked,
 * using the checkbox's new checked state.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

final class FavoriteClickListener2 implements android.view.View.OnClickListener {

	FavoriteClickListener2(SongCursorAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View view) {
		CheckBox checkBox = (CheckBox) view;
		// isChecked already reflects this click, so a checked box writes 1 and an unchecked one
		// writes 0.
		if (checkBox.isChecked()) {
			ContentValues cv = new ContentValues();
			cv.put("m_favorite", 1);
			// SongCursorAdapter.bindView set the checkbox's view id to the row's _id, so the id
			// selects the one library row to update.
			adapter.fragment.activity.getContentResolver().update(AllSongUris.baseUri, cv, "_id=?",
					new String[] { "" + view.getId() });
		} else {
			ContentValues cv = new ContentValues();
			cv.put("m_favorite", 0);
			adapter.fragment.activity.getContentResolver().update(AllSongUris.baseUri, cv, "_id=?",
					new String[] { "" + view.getId() });
		}
	}

	private final SongCursorAdapter adapter;
}
