package com.obsatix.app;

import android.content.ContentValues;
import android.view.View;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

/**
 * Stores the checked state of the favorite box as the favorite flag of the
 * song whose id is the view's id
 */
class FavoriteClickListener6 implements View.OnClickListener {

    final SongListAdapter4 adapter;
    
    FavoriteClickListener6(SongListAdapter4 adapter) {
        this.adapter = adapter;
    }

    public void onClick(View view) {
    	
    	// By the time onClick runs the box has already toggled, so isChecked is the new state.
    	// That state is stored as 1 or 0 on the row whose _id is the view id set in bindView.
    	if(((CheckBox) view).isChecked())
        {
    		ContentValues values=new ContentValues();
        	values.put("m_favorite", 1);
			adapter.owner.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{view.getId()+""});
    	}
    	else {
    		
    		ContentValues values=new ContentValues();
        	values.put("m_favorite", 0);
			adapter.owner.context.getContentResolver().update(AllSongUris.baseUri, values, "_id=?", new String[]{view.getId()+""});
		}  	
    }
}
