package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An adapter bridging between the cursor and the ListAdapter
 *
 */
class SongListAdapter4 extends SimpleCursorAdapter {
    
    /* Owner fragment, used for its context and to reload the song ids */
    final HistoryFragment owner;
    private final AsyncQueryHandler queryHandler;

    /**
	 * @return the queryHandler
	 */
	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

    private int nameColumn;
    private int artistColumn;
    private int albumColumn;
    private int timestampColumn;
    private int pathColumn;
    
    /**
     * Caches the column positions once per cursor so bindView need not look them up by name for
     * every row. A null cursor keeps the previous indices. A missing column gives -1.
     */
    void cacheColumnIndices(Cursor cursor) {
        if (cursor != null) {
            nameColumn = cursor.getColumnIndex("hp_songname");
            artistColumn = cursor.getColumnIndex("hp_atist");
            albumColumn = cursor.getColumnIndex("hp_album");
            timestampColumn = cursor.getColumnIndex("hp_timestamp");
            pathColumn = cursor.getColumnIndex("hp_fpath");
        }
    }


        /**
         * The indices start from the initial cursor. Later cursors come through
         * CursorQueryHandler, which caches them again before swapping.
         */
        public SongListAdapter4(HistoryFragment owner, Context context, Cursor currentCursor, String[] from, int[] to) {
            super(context, R.layout.song_item, currentCursor, from, to, FLAG_AUTO_REQUERY);
            this.owner = owner;
            this.queryHandler = new CursorQueryHandler(this, context.getContentResolver());
            cacheColumnIndices(currentCursor);
        }

		 
	    
	    /**
	     * Formats epoch milliseconds in the device's default locale and time zone. A new formatter
	     * is built on every call.
	     */
	    public String formatTimestamp(long timestamp)
	    {
	    	Date currentTime = new Date(timestamp);
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());	    	
	    	return sdf.format(currentTime);	    	
	    }

        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            Cursor cursor = getCursor();
            owner.loadSongIds(cursor);
        }
       
       
        
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            
        	ViewHolder2 holder = (ViewHolder2) view.getTag();

            // Cursor positions start at 0 and the shown number starts at 1, so position 0 shows
            // "1.".
            holder.positionView.setText(cursor.getPosition()+1 + ".");
            holder.albumView.setText(cursor.getString(albumColumn));
            holder.artistView.setText(cursor.getString(artistColumn));
            holder.nameView.setText(cursor.getString(nameColumn));
            // The timestamp is shown in the view named sizeView.
            long tmpsize = cursor.getLong(timestampColumn);
            holder.sizeView.setText(formatTimestamp(tmpsize));
            
            // The checkbox's view id carries the song id. FavoriteClickListener6 reads it back as
            // the _id to update. This column is looked up per row because it is not cached.
            int hpid = cursor.getInt(cursor.getColumnIndex("m_sid"));
            holder.favoriteCheckBox.setId(hpid);
            
            // Look up the favorite flag of the song with the same file path
            // Matches on file path, not id, and only the first matching row's flag counts. No row,
            // or a null cursor, leaves the box unchecked.
            Cursor favoriteCursor=owner.context.getContentResolver().query(AllSongUris.baseUri, new String[]{
            		"_id",
            		"m_favorite"
    			}, "m_fpath=?", new String[]{cursor.getString(pathColumn)}, null);
            // Every branch sets the checked state, because a recycled view still holds the
            // previous row's state.
            if(favoriteCursor!=null){
				if(favoriteCursor.moveToFirst() && favoriteCursor.getInt(1)==1) {
					
				holder.favoriteCheckBox.setChecked(true);
			}			
				else {
					holder.favoriteCheckBox.setChecked(false);
					}	
				favoriteCursor.close();
            }
				else
					holder.favoriteCheckBox.setChecked(false);

            // A new listener is attached on each bind. It reads the checked state and view id when
            // the click happens.
            holder.favoriteCheckBox.setOnClickListener(new FavoriteClickListener6(this));
            
        }

        /**
         * This is where we initialize the View. We will use a ViewHolder to store
         * some information so that we don't have to continually read from the
         * layout
         */
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View v = super.newView(context, cursor, parent);

            ViewHolder2 holder = new ViewHolder2(this);
            holder.nameView = (TextView) v.findViewById(R.id.txtName);
            holder.albumView = (TextView) v.findViewById(R.id.txtAlbum);
            holder.artistView = (TextView) v.findViewById(R.id.txtArtist);
            holder.positionView = (TextView) v.findViewById(R.id.txtPosition);
            holder.favoriteCheckBox = (CheckBox) v.findViewById(R.id.chkFavorite);
            holder.sizeView = (TextView) v.findViewById(R.id.txtSize);
            
            // bindView casts this tag back to ViewHolder2, so it only works on views made here.
            v.setTag(holder);

            return v;
        }
    }
