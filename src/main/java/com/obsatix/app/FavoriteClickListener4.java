/*
 * Writes the checkbox's new checked state into the m_favorite column of the AllSongUris row whose
 * _id equals the view id, storing 1 for checked and 0 for unchecked.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

/** Updates the favorite flag for the clicked local song. */
class FavoriteClickListener4 implements View.OnClickListener {
    final SongCursorAdapter3 owner;

    FavoriteClickListener4(SongCursorAdapter3 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        boolean isChecked = ((CheckBox) view).isChecked();
        if (isChecked) {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 1);
            // The view id is the m_sid value that bindView set on the checkbox, so each row's
            // listener updates only its own record.
            owner.owner.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{"" + view.getId()});
        } else {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 0);
            owner.owner.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{"" + view.getId()});
        }
    }
}
