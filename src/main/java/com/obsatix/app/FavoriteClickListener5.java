/*
 * Saves a song's favorite flag to the song provider when its row checkbox is clicked: m_favorite
 * becomes 1 when the box is now checked and 0 when it is not.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

class FavoriteClickListener5 implements View.OnClickListener{



    final SongListAdapter3 adapter;

    FavoriteClickListener5(SongListAdapter3 adapter)
    {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view)
    {
        CheckBox chkFavorite = (CheckBox) view;
        ContentValues contentValues;
        if(chkFavorite.isChecked())
        {
            contentValues = new ContentValues();
            contentValues.put("m_favorite", 1);
            // bindView set the box id to the song _id, so a box with id 42 updates only the row
            // where _id is "42".
            adapter.owner.context.getContentResolver().update(AllSongUris.baseUri,contentValues, "_id=?", new String[] {
                    (new StringBuilder()).append(view.getId()).append("").toString()
            });
        }
        else
        {
            contentValues = new ContentValues();
            contentValues.put("m_favorite", 0);
            adapter.owner.context.getContentResolver().update(AllSongUris.baseUri,contentValues, "_id=?", new String[] {
                    (new StringBuilder()).append(view.getId()).append("").toString()
            });

        }
    }


}
