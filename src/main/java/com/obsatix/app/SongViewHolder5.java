/*
 * Holds the five text views of one search result row.
 */
package com.obsatix.app;

import android.widget.TextView;

class SongViewHolder5
{
	TextView rowNo;
	TextView song;
	TextView album;
	TextView artist;

	TextView size;
}
