/*
 * Binds each download row of a cursor to a list item showing a status icon, title, artist, album,
 * and either an error message or a percentage with a progress bar. newView stores a ViewHolder as
 * the item's tag for bindView to reuse. Column positions are looked up by name in bindColumns, at
 * construction and whenever changeCursor installs a different cursor. The owned
 * AdapterQueryHandler sends finished queries to the host fragment.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsatix.app.downloading.DownloadSubtasks;
import com.obsatix.app.downloading.DownloadQueue;

public class DownloadCursorAdapter extends SimpleCursorAdapter
{
	/**
	 * Column positions in the current cursor; getColumnIndex gives -1 for a missing column, and
	 * the fields keep their old values when a null cursor arrives.
	 */
	private int titleIndex;
	public int statusIndex;
	private int currentBytesIndex;
	private int totalBytesIndex;
	public int controlIndex;
	private int artistIndex;
	private int albumIndex;
	private final AsyncQueryHandler queryHandler;
	private int idIndex;
	private int subtaskIndex;

	final DownloadListFragment outer;
	DownloadListFragment host;

	public DownloadCursorAdapter(DownloadListFragment owner, Context context,
			DownloadListFragment host, Cursor c, String[] from, int[] to)
	{
		super(context, R.layout.download_item, c, from, to, 0);
		outer = owner;
		this.host = host;
		// Passing this lets the handler read host at each completed query, so a later setHost also
		// redirects query results.
		queryHandler = new AdapterQueryHandler(this, context.getContentResolver());
		bindColumns(c);
	}

	private void bindColumns(Cursor cursor)
	{
		if (cursor != null)
		{
			titleIndex = cursor.getColumnIndex("title");
			statusIndex = cursor.getColumnIndex("status");
			currentBytesIndex = cursor.getColumnIndex("current_bytes");
			totalBytesIndex = cursor.getColumnIndex("total_bytes");
			controlIndex = cursor.getColumnIndex("control");
			artistIndex = cursor.getColumnIndex("artist");
			albumIndex = cursor.getColumnIndex("album");
			idIndex = cursor.getColumnIndex("_id");
			subtaskIndex = cursor.getColumnIndex("subtask_to_one");
		}
	}

	public void setHost(DownloadListFragment host)
	{
		this.host = host;
	}

	public AsyncQueryHandler getQueryHandler()
	{
		return queryHandler;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = super.newView(context, cursor, parent);
		ViewHolder holder = new ViewHolder(this);
		holder.title = (TextView) view.findViewById(R.id.Title);
		holder.icon = (ImageView) view.findViewById(R.id.Icon);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.ProgressBar);
		holder.progressBar2 = (ProgressBar) view.findViewById(R.id.ProgressBar2);
		holder.downloadingBlock = view.findViewById(R.id.DownloadingBlock);
		holder.errorMsg = (TextView) view.findViewById(R.id.ErrorMsg);
		holder.percent = (TextView) view.findViewById(R.id.Percent);
		holder.artist = (TextView) view.findViewById(R.id.Artist);
		holder.album = (TextView) view.findViewById(R.id.Album);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ViewHolder holder = (ViewHolder) view.getTag();
		int status = cursor.getInt(statusIndex);

		// ---------------------------1.set the status icon
		if (DownloadQueue.isStatusError(status))
		{
			// Error, running and pending each get their own bitmap; any other status leaves the
			// bitmap the recycled view already shows.
			holder.icon.setImageBitmap(host.busyIcon);
		}
		else if (DownloadQueue.isStatusRunning(status))
		{
			holder.icon.setImageBitmap(host.awayIcon);
		}
		else if (DownloadQueue.isStatusPending(status))
		{
			holder.icon.setImageBitmap(host.onlineIcon);
		}

		// ---------------------2.set song title
		holder.title.setText(cursor.getString(titleIndex));
		// ---------------------3.get the artist and album and set them

		String artist = cursor.getString(artistIndex);
		holder.artist.setText(artist);
		String album = cursor.getString(albumIndex);
		holder.album.setText(album);

		if (DownloadQueue.isStatusError(status))
		{
			holder.downloadingBlock.setVisibility(View.GONE);
			holder.errorMsg.setVisibility(View.VISIBLE);
			holder.errorMsg.setText(DownloadQueue.getStatusText(host.getResources(), status));
		}
		else
		{
			holder.downloadingBlock.setVisibility(View.VISIBLE);
			holder.errorMsg.setVisibility(View.GONE);
			int currentBytes = 0;
			// The row's own byte count is used directly when column 9 or subtask_to_one equals 1;
			// otherwise progress comes from the subtask rows.
			if (cursor.getInt(9) == 1 || cursor.getInt(subtaskIndex) == 1)
			{
				currentBytes = cursor.getInt(currentBytesIndex);
			}
			else
			{
				// sum up the bytes already fetched by each chunk of the task
				Cursor fileCursor = DownloadListFragment.contentResolver.query(DownloadSubtasks.CONTENT_URI, new String[] {
						"original_start", "startpos" },
						"taskid=?",
						new String[] { "" + cursor.getInt(idIndex) }, null);
				if (fileCursor != null)
				{
					while (fileCursor.moveToNext())
					{
						// Each chunk counts startpos minus original_start plus one, so a chunk
						// with original_start 0 and startpos 499 adds 500 bytes; a null cursor
						// leaves the count at 0.
						currentBytes += fileCursor.getInt(1) - fileCursor.getInt(0) + 1;
					}
				}
				if (fileCursor != null)
				{
					fileCursor.close();
				}
			}

			int totalBytes = cursor.getInt(totalBytesIndex);

			// --------set the percent
			holder.percent.setText(formatPercent(totalBytes, currentBytes));

			// control picks which of the two bars is visible; the pause listeners write 1 and
			// resume choice 0 writes 0.
			if (cursor.getInt(controlIndex) == 0)
			{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar2.setVisibility(View.GONE);
				// Without a positive total the bar turns indeterminate with progress reset to 0,
				// matching the empty percent text.
				if (totalBytes > 0)
				{
					holder.progressBar.setIndeterminate(false);
					holder.progressBar.setMax(totalBytes);
					holder.progressBar.setProgress(currentBytes);
				}
				else
				{
					holder.progressBar.setProgress(0);
					holder.progressBar.setIndeterminate(true);
				}
			}
			else
			{
				holder.progressBar2.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				if (totalBytes > 0)
				{
					holder.progressBar2.setIndeterminate(false);
					holder.progressBar2.setMax(totalBytes);
					holder.progressBar2.setProgress(currentBytes);
				}
				else
				{
					holder.progressBar2.setProgress(0);
					holder.progressBar2.setIndeterminate(true);
				}
			}
		}
	}

	@Override
	public void changeCursor(Cursor cursor)
	{
		// Re-delivering the cursor already held does nothing; otherwise the host's previous
		// selectedCursor is closed before the new one is stored, its columns re-read, and the base
		// adapter switched to it.
		if (cursor != host.selectedCursor)
		{
			if (host.selectedCursor != null)
			{
				host.selectedCursor.close();
			}
			host.selectedCursor = cursor;
			bindColumns(cursor);

			super.changeCursor(cursor);
		}
	}

	private String formatPercent(long totalBytes, long currentBytes)
	{
		// The int byte counts widen to long, so currentBytes * 100 cannot overflow int; 250 of
		// 1000 bytes yields 25%, and a total of 0 or less gives an empty string.
		return totalBytes <= 0 ? "" : String.valueOf((currentBytes * 100) / totalBytes) + "%";
	}

}
