/*
 * Handles the two choices of a dialog about the download row whose id is owner.selectedId, writing
 * to that row through the shared content resolver. Choice 0 only marks the row; choice 1 marks it,
 * then deletes its file on disk and the row itself.
 */
package com.obsatix.app;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;

import com.obsatix.app.downloading.DownloadQueue;
import com.obsatix.app.util.Logger;

import java.io.File;

class PauseClickListener implements DialogInterface.OnClickListener
{
	final DownloadListFragment owner;

	PauseClickListener(DownloadListFragment owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			//暂停时选择“不再下载”
			case 0 :
			{
				ContentValues values = new ContentValues();
				// Choice 0 sets control to 1 and also hand_paused to 1, leaving the row and its
				// file in place.
				values.put("control", 1);
				values.put("hand_paused", 1);
				DownloadListFragment.contentResolver.update(Uri.parse(DownloadQueue.CONTENT_URI + "/"
						+ owner.selectedId), values, null, null);
			}
				break;

			//暂停时选择“取消下载”
			case 1 :
			{
				ContentValues values = new ContentValues();
				// The row is updated before the query, so it is read back with control already 1;
				// an id with no row skips the deletes but the cursor is still closed.
				values.put("control", 1);
				DownloadListFragment.contentResolver
						.update(Uri.parse(DownloadQueue.CONTENT_URI + "/" + owner.selectedId),
								values, null, null);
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
