/*
 * Handles a two-choice dialog for the download row whose id is owner.selectedId. Choice 0 sets its
 * control column back to 0; choice 1 deletes the row's file from disk, then the row.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.util.Logger;

import java.io.File;

class ResumeClickListener implements DialogInterface.OnClickListener
{
	final DownloadListFragment owner;

	ResumeClickListener(DownloadListFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0 :
			{
				ContentValues values = new ContentValues();
				// Only control is written; every other column of the row keeps its value.
				values.put("control", 0);
				DownloadListFragment.contentResolver
						.update(Uri.parse(DownloadQueue.CONTENT_URI + "/" + owner.selectedId),
								values, null, null);
			}
				break;

			case 1 :
			{
				Cursor cursor = DownloadListFragment.contentResolver.query(
						Uri.parse(DownloadQueue.CONTENT_URI + "/" + owner.selectedId), null,
						null, null, null);
				if (cursor != null)
				{
					// If the query finds no row nothing is deleted, and the cursor is closed
					// either way; a null _data skips the file but still deletes the row.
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
								Logger.logError("result", "result = " + result);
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
