/*
 * Lists the downloads from DownloadQueue whose status is below 200 or at least 300, and keeps the
 * list current by polling. queryDownloads starts an asynchronous query through the adapter's
 * AsyncQueryHandler. changeCursor, the entry point for a new cursor, swaps the adapter's cursor
 * and, while the fragment is resumed, posts message 0 one second later. DownloadListCallback
 * answers that message with another query. onPause clears pending messages and onResume posts one
 * to restart the loop. A tap opens a pause, resume or retry dialog chosen from the row's status
 * and control.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.downloading.DownloadService;

public class DownloadListFragment extends ListFragment implements AdapterView.OnItemClickListener {

	/**
	 * Static, so each assignment in onActivityCreated replaces the resolver for every instance of
	 * this class.
	 */
	static ContentResolver contentResolver;
	 
	private Context activity;

	// cursor of the direct query used when no query handler is available
	private Cursor cursor;
	Bitmap onlineIcon = null;
	Bitmap awayIcon = null;
	Bitmap busyIcon = null;
	

	/**
	 * Set in onSaveInstanceState and never reset. While it is true, onDestroy leaves the adapter's
	 * cursor open.
	 */
	private boolean stateSaved=false;
	DownloadCursorAdapter adapter = null;
	/**
	 * The row cursor from the last tap, or the adapter's cursor recovered in onActivityCreated.
	 * onDestroy closes it.
	 */
	Cursor selectedCursor = null;
	/**
	 * _id of the last tapped download, stored before its dialog opens. It stays -1 until a row is
	 * tapped.
	 */
	long selectedId = -1;
	
	final Handler.Callback callback = new DownloadListCallback(this);
	/**
	 * Carries only message 0, the requery signal. changeCursor and onResume post it, and onPause
	 * removes it.
	 */
	private final Handler handler = new Handler(callback);
	
	static DownloadListFragment newInstance(){
		return new DownloadListFragment();
	}
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		busyIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_busy);
		onlineIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_online);
		awayIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.presence_away);
		
		contentResolver=activity.getContentResolver();
		
		IntentFilter intentFilter=new IntentFilter();  
		intentFilter.addAction(android.content.Intent.ACTION_MEDIA_UNMOUNTED); 
		intentFilter.addDataScheme("file");  	
		// adapter is null on the first onActivityCreated of an instance, since onDestroy nulls it.
		// A non-null adapter means this instance outlived its previous view, so the adapter and
		// its cursor are reused.
		if (adapter == null) {	
			// start download service
			activity.startService(new Intent(activity, DownloadService.class));
			
			// first time create adapter
			adapter = new DownloadCursorAdapter(this, activity, this, selectedCursor,
			        new String[] {}, new int[] {
			        });
			setListAdapter(adapter);
			queryDownloads(adapter.getQueryHandler());
		} else {
			// set new host, as the old activity will be no longer be of use for the adapter
			adapter.setHost(this);
			setListAdapter(adapter);
			
			// try to get cursor back
			selectedCursor = adapter.getCursor();
			// Reusing the old cursor through changeCursor also re-arms polling. Without a cursor,
			// a new query is started instead.
			if( selectedCursor != null) {
				changeCursor(selectedCursor);
			} else {
				queryDownloads(adapter.getQueryHandler());
			}
		}
		
		getListView().setOnItemClickListener(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// polling stopped in onPause; a fresh query starts it again
		if (adapter != null) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (cursor != null) {
			cursor.close();
		}
		if (selectedCursor != null) {
			selectedCursor.close();
		}
		
		// if destroy not required by state saving, the cursor should be closed
		if (!stateSaved) {
			// Read before the adapter is set to null below, after which this cursor could no
			// longer be reached here.
			Cursor cursor = adapter.getCursor();
			if (cursor != null)
				cursor.close();
		}
		
		setListAdapter(null);
		adapter = null;
	}
	
	void changeCursor(Cursor newCursor) {
		if (adapter != null) {
			adapter.changeCursor(newCursor);
			// the adapter keeps its current cursor in selectedCursor, so polling goes on while shown
			if( isResumed()) {
				// Drops any pending requery first, so two results arriving close together leave
				// one message due a second after the later one, not two loops.
				handler.removeMessages(0);
				// Schedules a requery one second later. Each result calls changeCursor again, so
				// this repeats as a polling loop while the list is shown.
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	}
	
	void queryDownloads(AsyncQueryHandler handler) {
		String columns[] = new String[] {
		        "_id", "title",
		        "album", "artist",
		        "status", "current_bytes",
		        "total_bytes", "control",
		        "subtask_to_one",
		        "remsubtask" };
		
		if( handler != null ) {
			// Uses token 0 and a null cookie. Rows come back sorted by status ascending, then
			// newest lastmod first.
			handler.startQuery(0, null, DownloadQueue.CONTENT_URI, columns, "(status<200) OR (status>=300)", null, "status ASC,lastmod DESC");
		} else {
			try {
				ContentResolver resolver =activity.getContentResolver();
				if( resolver != null ) {
					if( cursor != null )
						cursor.close();
					cursor = resolver.query(DownloadQueue.CONTENT_URI, columns, "(status<200) OR (status>=300)", null, "status ASC,lastmod DESC");
				}
			} catch (UnsupportedOperationException exception) {
				exception.printStackTrace();
			} finally {
				if( cursor != null ) {
					cursor.close();
				}
			}
		}
	}
	 
	// shows an action dialog for the clicked download, depending on its status
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a cursor adapter, getItem returns the cursor moved to the tapped row, so the reads
		// below refer to that row.
		selectedCursor = (Cursor) adapter.getItem(position);
		if (selectedCursor != null) {
			selectedId = selectedCursor.getLong(selectedCursor.getColumnIndex("_id"));
			int status = selectedCursor.getInt(adapter.statusIndex);
			// Pending offers pause and error offers retry. A status that matches none of the three
			// checks shows no dialog.
			if (DownloadQueue.isStatusPending(status)) {
				createActionDialog(PAUSE).show();
			} else if (DownloadQueue.isStatusRunning(status)) {
				// On a running download, a control value of 1 leads to the resume dialog; any
				// other value offers pause.
				if (1 == selectedCursor.getInt(adapter.controlIndex)) {
					createActionDialog(RESUME).show();
				} else {
					createActionDialog(PAUSE).show();
				}				
			} else if (DownloadQueue.isStatusError(status)) {
				createActionDialog(RETRY).show();
			}
		}

	}

	// builds the pause, resume or restart dialog
	Dialog createActionDialog(int id) {
		// Returns null for any id other than PAUSE, RESUME or RETRY. onItemClick passes only those
		// three and calls show on the result.
		Dialog dialog = null;
		switch (id) {
		case PAUSE:
			dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.ACTION).setItems(
			        R.array.DOWNLOAD_PAUSE, new PauseClickListener(this)).create();
			break;
		case RESUME:
			dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.ACTION).setItems(
			        R.array.DOWNLOAD_RESUME, new ResumeClickListener(this)).create();
			break;
		case RETRY:
			dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.ACTION).setItems(
			        R.array.DOWNLOAD_RESTART, new RetryClickListener(this)).create();
			break;

		default:
			break;
		}
		return dialog;
	}
	
	private static final int PAUSE = 1;
	private static final int RESUME = 2;
	private static final int RETRY = 3;

	

}
