/*
 * Handles a retry-or-cancel dialog for the download row whose id is owner.selectedId. Retry
 * rebuilds the task: it deletes the downloaded file, copies the row's uri, hint, mimetype, title,
 * artist and album into new values with control 0, deletes the old row and inserts the copy.
 * Cancel deletes the file and the row without re-adding anything.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.util.Logger;

import java.io.File;

class RetryClickListener implements DialogInterface.OnClickListener
{
	final DownloadListFragment owner;

	RetryClickListener(DownloadListFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			// retry
			case 0 :
			{
				Cursor cursor = DownloadListFragment.contentResolver.query(
						Uri.parse(DownloadQueue.CONTENT_URI + "/" + owner.selectedId), null,
						null, null, null);
				if (cursor != null)
				{
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false)
					{
						try
						{
							// [0]---------------- delete the file
							String fileName = cursor.getString(cursor
									.getColumnIndex("_data"));
							if (fileName != null)
							{
								File file = new File(fileName);
								if (file.exists() && file.isFile())
								{
									boolean result = file.delete();// delete the file
									Logger.logInfo("", "" + result);
								}
							}

							// ----------[1] add a new record
							ContentValues values = new ContentValues();
							values.put("uri", cursor.getString(cursor
									.getColumnIndex("uri")));
							values.put("hint", cursor.getString(cursor
									.getColumnIndex("hint")));
							values.put("mimetype", cursor.getString(cursor
									.getColumnIndex("mimetype")));
							values.put("control", 0);
							values.put("title", cursor.getString(cursor
									.getColumnIndex("title")));
							values.put("artist", cursor.getString(cursor
									.getColumnIndex("artist")));
							values.put("album", cursor.getString(cursor
									.getColumnIndex("album")));

							// The old row is deleted before the insert; if the delete, the insert
							// or any column read throws, the catch only prints the stack trace and
							// the finally still closes the cursor.
							DownloadListFragment.contentResolver.delete(
									Uri.parse(DownloadQueue.CONTENT_URI + "/"
											+ owner.selectedId), null, null);
							DownloadListFragment.contentResolver.insert(DownloadQueue.CONTENT_URI, values);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						finally
						{
							cursor.close();
						}
					}
					else
					{
						// An empty result takes this branch, so the cursor is closed on every path
						// whether or not a row was found.
						cursor.close();
					}
				}
			}
				break;

			// cancel
			case 1 :
			{
				Cursor cursor = DownloadListFragment.contentResolver.query(
						Uri.parse(DownloadQueue.CONTENT_URI + "/" + owner.selectedId), null,
						null, null, null);
				if (cursor != null)
				{
					cursor.moveToFirst();
					if (cursor.isAfterLast() == false)
					{
						String fileName = cursor.getString(cursor
								.getColumnIndex("_data"));
						if (fileName != null)
						{
							File file = new File(fileName);
							if (file.exists() && file.isFile())
							{
								boolean result = file.delete();// delete the file
								Logger.logInfo("", "" + result);
							}
						}
						DownloadListFragment.contentResolver.delete(Uri.parse(DownloadQueue.CONTENT_URI + "/"
								+ owner.selectedId), null, null);
					}

					if (!cursor.isClosed())
					{
						cursor.close();
					}
				}
			}
				break;

			default :
				break;
		}
	}
}
