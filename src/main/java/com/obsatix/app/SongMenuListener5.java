/*
 * Handles the song action dialog opened by SongListFragment5. The tapped item index picks the
 * action: play, delete, ring type, share, edit, add to playlist or alarm. Three of these open a
 * further dialog whose listeners receive this object and reach the song through its position,
 * file, title, cursor and path fields. Some state is stored on the fragment for later calls.
 * Playing goes through a service binding whose PlaySongConnection uses position as the queue
 * index.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obsatix.mmdhoopoe.player.service.PlaybackController;
import com.obsatix.app.util.AppSettings;

import java.io.File;
import java.util.ArrayList;

class SongMenuListener5  implements DialogInterface.OnClickListener{
	
		/**
		 * List position of the tapped row. It is the queue index into songIds and, in case 6, the
		 * AlarmTrackID extra.
		 */
		final int position;
		final File file;
		final SongListFragment5 fragment;
		final String title;
		/**
		 * The adapter's cursor at the moment of the tap; addToPlaylist later reads song columns
		 * from it.
		 */
		final Cursor cursor;
		final String path;
		
		SongMenuListener5(SongListFragment5 fragment, int position, File file, String title, Cursor cursor, String path){
			this.fragment = fragment;
			this.position = position;
			this.file = file;
			this.title = title;
			this.cursor = cursor;
			this.path = path;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which){
			switch(which){
        	case 0:{
        		PlaySongConnection connection = new PlaySongConnection(this);
        		// Playback starts only once the service connects, when PlaySongConnection queues
        		// songIds and plays this position.
        		PlaybackController.bindToService(fragment.context, connection);
        		break;
        	}
        	case 1:{
        		View dialogView = LayoutInflater.from(fragment.context).inflate(
        				R.layout.dia_delete, (ViewGroup) fragment.getActivity().getWindow().getDecorView(), false);
        		// Stored on the fragment before the dialog shows, so deleteFile can later read
        		// whether the file itself should be removed.
        		fragment.deleteCheckBox = (CheckBox)dialogView.findViewById(R.id.dia_del_mcheck);
					new AlertDialog.Builder(fragment.context)
							.setTitle("Delete")
							.setView(dialogView)
							.setPositiveButton(fragment.getString(R.string.dialog_btn_ok),
									new DeleteSongListener2(this))
							.setNegativeButton(fragment.getString(R.string.dialog_btn_cancel),
									new CancelClickListener2(this))
							.create().show();
        		break;
        	}
        	case 2:
    			// Matches the checked item 0 passed to setSingleChoiceItems below.
    			fragment.lastPosition = 0;
    			new android.app.AlertDialog.Builder(fragment.context)
    					.setTitle(fragment.getString(R.string.ring_picker_title))
    					.setSingleChoiceItems(R.array.ring_types, 0,
    							new ChoiceSelectListener(this))
    					.setPositiveButton(R.string.dialog_btn_ok,
    							new ChoiceActionListener(this))
    					.setNegativeButton(R.string.dialog_btn_cancel,
    							new IgnoreClickListener(this)).create().show();
    			break;
        	case 3:
        		fragment.shareFile(file);
        		break;
        	case 4:
        		fragment.editFile(file);
        		break;
        	case 5:
                // Get the string-array of playlist names
            		fragment.playlistNames = loadPlaylistNames();
                // Initialize an empty list of selected names.
                selectedPlaylists = new ArrayList();
				// playlistNames is already stored on the fragment at this point, because
				// addToPlaylist maps the checked index back to a name through it.
				// selectedPlaylists starts empty each time this dialog opens.
				new AlertDialog.Builder(fragment.context)
					.setTitle(title)
					.setMultiChoiceItems(fragment.playlistNames, null,
							new MultiChoiceListener(this))
					.setPositiveButton("Confirm",
							new AddToPlaylistListener(this))
					.setNegativeButton("Cancel", 
							new CloseClickListener(this)).create().show();
        		break;
        	case 6:
				Intent intent = new Intent(fragment.context, AlarmActivity.class);
				// The list position is passed as a long AlarmTrackID, together with the whole
				// songIds array.
				intent.putExtra("AlarmTrackID", (long) position);
				intent.putExtra("AlarmTrackIDs", fragment.songIds);
				fragment.startActivity(intent);
        		break;
        	default:
        		break;
        	}

		}
		
		ArrayList selectedPlaylists;
	    private AppSettings playlistStore;
	    private String [] names;

	    /**
	     * The list always starts with Favorites. For example, a stored playlist value of
	     * "Rock,Jazz" gives {Favorites, Rock, Jazz}, and an empty one gives {Favorites} because
	     * split drops the trailing empty string. sb is never empty, so the else branch is not
	     * reached.
	     */
	    private String[] loadPlaylistNames() {
	            playlistStore = AppSettings.getInstance();
	            final StringBuilder sb = new StringBuilder("Favorites,");
	                
	            sb.append(playlistStore.getPlaylist().trim());

	            
	            // Parse the saved playlist names...
	            if (sb.length() > 0) {
	                names =  sb.toString().split(",");
	            } else {
	                names = new String[0];
	            }
	            return names;
	    }
	    
	}
