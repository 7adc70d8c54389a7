/*
 * Caches one download item's child views, found once in newView and stored as its tag so bindView
 * skips repeated lookups.
 */
package com.obsatix.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class ViewHolder
{
	ImageView icon;
	TextView title;
	TextView percent;
	TextView errorMsg;
	View downloadingBlock;
	ProgressBar progressBar;
	ProgressBar progressBar2;
	TextView artist;
	TextView album;
	final DownloadCursorAdapter outer;

	ViewHolder(DownloadCursorAdapter owner)
	{
		outer = owner;
	}
}
