/*
 * Renders the fragment's song rows, each with position, title, artist, album, duration and a
 * favorite checkbox. It starts with no cursor; its SongQueryHandler2 runs the query in the
 * background, caches column indices and swaps the result in. newView builds each row once and
 * keeps its views in a MediaItemHolder tag, which bindView fills for each cursor row.
 */
package com.obsatix.app;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.Locale;

class SongCursorAdapter extends SimpleCursorAdapter {

	final SongListFragment2 fragment;
	private final AsyncQueryHandler queryHandler;
	/**
	 * Column indices of the current cursor, set by cacheColumnIndices and read by bindView for
	 * every row.
	 */
	private int albumColumn;
	private int artistColumn;
	private int durationColumn;
	private int favoriteColumn;
	private int titleColumn;

	public SongCursorAdapter(SongListFragment2 fragment, Context context, String[] from, int[] to) {
		// The cursor is null here; it arrives later through changeCursor from SongQueryHandler2.
		super(context, R.layout.song_item, null, from, to, FLAG_AUTO_REQUERY);
		this.fragment = fragment;
		queryHandler = new SongQueryHandler2(this, context.getContentResolver());
		cacheColumnIndices(null);

	}

	public AsyncQueryHandler getQueryHandler() {
		return queryHandler;
	}

	void cacheColumnIndices(Cursor cursor) {
		// A null cursor leaves the cached indices unchanged.
		if (cursor != null) {
			titleColumn = cursor.getColumnIndex("m_title");
			artistColumn = cursor.getColumnIndex("m_artist");
			albumColumn = cursor.getColumnIndex("m_album");
			durationColumn = cursor.getColumnIndex("r_duration");
			favoriteColumn = cursor.getColumnIndex("m_favorite");
		}
	}

	public String formatDuration(int milliseconds) {
		// Integer division drops the milliseconds and minutes wrap at 60: 225,000 ms gives 225 s,
		// 3 min 45 s, "03:45"; 3,725,000 ms gives 62 min 5 s, shown as "02:05".
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		seconds %= 60;
		minutes %= 60;
		return String.format(Locale.getDefault(), "%02d:%02d", new Object[] { Integer.valueOf(minutes),
				Integer.valueOf(seconds) });
	}

	public void bindView(View view, Context context, Cursor cursor) {
		// The holder was stored as the tag in newView, and recycled views keep it, so binding
		// needs no findViewById.
		MediaItemHolder holder = (MediaItemHolder) view.getTag();
		// Cursor positions start at zero, so the first row shows "1.".
		holder.positionView.setText((new StringBuilder()).append(cursor.getPosition() + 1).append(".").toString());
		holder.albumView.setText(cursor.getString(albumColumn));
		holder.artistView.setText(cursor.getString(artistColumn));
		holder.titleView.setText(cursor.getString(titleColumn));
		holder.durationView.setText(formatDuration(cursor.getInt(durationColumn)));
		if (cursor.getInt(favoriteColumn) == 1) {
			holder.favoriteBox.setChecked(true);
		} else {
			holder.favoriteBox.setChecked(false);
		}
		// Column 0 is stored as the checkbox's view id, which FavoriteClickListener2 reads as the
		// _id of the row to update.
		holder.favoriteBox.setId(cursor.getInt(0));
		holder.favoriteBox.setOnClickListener(new FavoriteClickListener2(this));

	}

	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		View view = super.newView(context, cursor, viewGroup);
		MediaItemHolder holderView = new MediaItemHolder(this);
		holderView.titleView = (TextView) view.findViewById(R.id.txtName);
		holderView.albumView = (TextView) view.findViewById(R.id.txtAlbum);
		holderView.artistView = (TextView) view.findViewById(R.id.txtArtist);
		holderView.positionView = (TextView) view.findViewById(R.id.txtPosition);
		holderView.durationView = (TextView) view.findViewById(R.id.txtSize);
		holderView.favoriteBox = (CheckBox) view.findViewById(R.id.chkFavorite);

		view.setTag(holderView);

		return view;
	}
}
