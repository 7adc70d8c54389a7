/*
 * Writes the favorite flag for one song when its row's checkbox is clicked, using the checkbox id,
 * which SongListAdapter.bindView sets to the row's _id.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class FavoriteClickListener implements View.OnClickListener {
    final SongListAdapter owner;

    FavoriteClickListener(SongListAdapter songListAdapter) {
        this.owner = songListAdapter;
    }


    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (((CheckBox) view).isChecked()) {
            ContentValues values = new ContentValues();
            values.put("m_favorite", Integer.valueOf(1));
            // Checked stores 1 and unchecked stores 0 in m_favorite for the row whose _id equals
            // the view id; for id 42 the selection argument is "42".
            owner.fragment.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{"" + view.getId()});
            return;
        }
        ContentValues values2 = new ContentValues();
        values2.put("m_favorite", 0);
        owner.fragment.context.getContentResolver().update(AllSongUris.baseUri, values2, "_id=?", new String[]{"" + view.getId()});
    }
}
