/*
 * Writes a song's favorite flag when its row checkbox is clicked. m_favorite becomes 1 if the box
 * is now checked and 0 if not, in the row whose _id equals the checkbox's view id.
 * SongCursorAdapter2.bindView sets that id from the cursor and attaches this listener.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class FavoriteClickListener3 implements CheckBox.OnClickListener {
    final  SongCursorAdapter2 adapter;
    final Context context;
    FavoriteClickListener3(SongCursorAdapter2 mAdapter, Context mContext)
    {
        adapter = mAdapter;
        context = mContext;
    }

    @Override
    public void onClick(View view) {
        CheckBox check = (CheckBox)view;
        // The box has already toggled when onClick runs, so isChecked gives the new state.
        if(check.isChecked())
        {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 1);
            context.getContentResolver().update(AllSongUris.baseUri,
                    values, "_id=?", new String[] {view.getId() + ""});
        }
        else
        {
            ContentValues values = new ContentValues();
            values.put("m_favorite", 0);
            context.getContentResolver().update(AllSongUris.baseUri,
                    values, "_id=?", new String[] {view.getId() + ""});
        }
    }
}
