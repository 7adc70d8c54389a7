/*
 * Writes a favourite checkbox's state to the all-songs table, using the checkbox's view id as the
 * row _id. Ticked sets m_favorite to 1; unticked sets it to 0.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.search.tasks.Utils;
import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class FavoriteToggleListener implements View.OnClickListener {
    final SongListAdapter2 outer;

    FavoriteToggleListener(SongListAdapter2 adapter) {
        outer = adapter;
    }

    @Override
    public void onClick(View v) {
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 1);
            outer.fragment.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{v.getId() + ""});
        } else {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 0);
            outer.fragment.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{v.getId() + ""});
            // Only unticking changes the fragment's in-memory songIds: the array from
            // Utils.removeValue replaces it. Ticking leaves that array unchanged.
            outer.fragment.songIds = Utils.removeValue(outer.fragment.songIds, v.getId());
        }
    }
}
