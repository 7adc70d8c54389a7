/*
 * Lists the rows of the cache table and lets the user move a finished file into the library or
 * drop its row. onCreate keeps the activity as context, which the listeners read through the
 * fragment. onActivityCreated installs a SongsAdapter with no cursor and starts an async query,
 * and SongsQueryHandler swaps the result in. A click opens a dialog whose listeners call back into
 * moveToLibrary or deleteFromCache, which change the cache table through the content resolver.
 */
package com.obsatix.app;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obsatix.mmdhoopoe.library_manager.AllSongUris;
import com.obsatix.mmdhoopoe.library_manager.CacheUris;
import com.obsatix.mmdhoopoe.library_manager.DownloadedUris;
import com.obsatix.app.util.Logger;

import java.io.File;

public class DownloadedFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Stays null until onActivityCreated, which is why onDestroy checks it before closing the
	 * cursor.
	 */
	private SongsAdapter songsAdapter = null;

	/**
	 * Set in onCreate and read by DeleteFileListener and DownloadMenuListener, so it must be set
	 * before any click.
	 */
	Context context;

	/**
	 * Nothing assigns it beyond null, so the adapter starts with no rows until the query finishes.
	 */
	private final Cursor cursor = null;

	public static Fragment newInstance() {
		return new DownloadedFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No Downloaded Music");
		getListView().setOnItemClickListener(this);
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		songsAdapter = new SongsAdapter(this, context, cursor,
				new String[] {}, new int[] {});
		setListAdapter(songsAdapter);
		// The query returns at once; rows appear only when SongsQueryHandler hands the finished
		// cursor to the adapter.
		queryDownloads(songsAdapter.getQueryHandler());
	}

	// ListView item is clicked.

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter hands back its own cursor, already moved to this row, rather than a copy.
		Cursor c = (Cursor) songsAdapter.getItem(position);
		final String fpath = c.getString(c.getColumnIndex("fpath"));
		String name = c.getString(c.getColumnIndex("songname"));
		File f = new File(fpath);

		// A row whose file is missing gets only a delete item, which removes the stale row without
		// touching the disk.
		if (!f.exists() || f.length() < 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(name).setItems(
                            new String[] { "delete" }, new DeleteFileListener(
                            this, fpath));
            builder.create().show();
		} else {
            // DownloadMenuListener reads item 0 of this menu as move and item 1 as delete.
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(name).setItems(R.array.SONGS_MENU_CACHE,
                        new DownloadMenuListener(this,fpath,c));
            builder.create().show();
		}

	}

	// Renames the downloaded file to .mp3 and registers it in the song and download tables.
	void moveToLibrary(final String srcPath,final Cursor c) {
		// a literal replace: as a regex ".dat" also matched the "/dat" of ".../Android/data/..."
		final String toFilePath = srcPath.replace(
				".dat", ".mp3");
        Logger.logError("AAA",
				"mCachePager renamefile :" + toFilePath);
		// If the source file is missing, the method returns having done nothing, with no toast.
		final File oldFile = new File(srcPath);

		if (oldFile.exists()) {
			boolean result = oldFile.renameTo(new File(toFilePath));

			Logger.logError("result", "result = " + result);
			// the cache row stays, and no library row points at a file that is not there
			if (!result) {
				Toast.makeText(context, "move failed", Toast.LENGTH_SHORT).show();
				return;
			}
			// The cache row is removed only after the rename has worked, and before the library
			// rows are written.
			deleteFromCache(srcPath);

            // Values are read from the cache cursor under its column names ("songname", "album",
            // "atist") and stored under the song table's m_ names.
            ContentValues values = new ContentValues();
            String songName = c.getString(c
                    .getColumnIndex("songname"));
            values.put("m_title", songName);
            String albumName = c.getString(c.getColumnIndex("album"));
            values.put("m_album", albumName);
            String artistName = c
                    .getString(c.getColumnIndex("atist"));
            values.put("m_artist", artistName);

            values.put("m_fpath", toFilePath);

            // The duration is copied as the stored int, unchanged, into "r_duration".
            int dtime = c.getInt(c.getColumnIndex("d_duration"));
            values.put("r_duration",dtime);

            // The insert gives back the new row's Uri, whose last path segment is the new song id.
            Uri insertedUri = context.getContentResolver().insert(AllSongUris.baseUri,
                    values);

            // The id stays -1 when the insert returns null or its last segment is not a number;
            // both failures are caught here. For example, a Uri ending in "/7" gives 7.
            long songId= -1;
            try {
                Logger.logError("BBB","uri---"+ insertedUri.toString());
                songId = ContentUris.parseId(insertedUri);
                Logger.logError("BBB","urid---"+ songId);
            }catch(Exception e){
                e.printStackTrace();
            }

            // The download row is written only when a song id exists, and m_sid links it to that
            // song row.
            if (songId != -1) {

                String songname = c.getString(c.getColumnIndex("songname"));
                String albumname = c
                        .getString(c.getColumnIndex("album"));
                String artist = c.getString(c
                        .getColumnIndex("atist"));


                int duration = c.getInt(c.getColumnIndex("d_duration"));

                ContentValues value = new ContentValues();
                value.put("songname", songname);
                value.put("atist",artist);
                value.put("album",albumname);
                value.put("fpath", toFilePath);
                value.put("m_sid",songId);
                value.put("d_duration",duration);
                // A failure of this second insert is only printed; the song row written above
                // stays.
                try {
                    context.getContentResolver().insert(DownloadedUris.baseUri,
                            value);
                } catch(Exception e){
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context,
                        "insert database  failed", Toast.LENGTH_SHORT)
                        .show();
            }
        }

	}

	/**
	 * A null path is ignored.
	 */
	void deleteFromCache(final String filePath) {

		if (filePath != null) {
            // The path is trimmed first, so "a.dat " deletes the row for "a.dat".
            context.getContentResolver().delete(CacheUris.baseUri,
                    "fpath=?", new String[] { filePath.trim() });

        }

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The adapter owns the cursor from the async query, so it is closed here when the fragment
		// goes away.
		if (songsAdapter != null && songsAdapter.getCursor() != null) {
			songsAdapter.getCursor().close();
		}
	}

	private void queryDownloads(final AsyncQueryHandler queryHandler) {

		if (queryHandler != null) {
            // Token 0 with no cookie and a null projection asks for every column; rows come newest
            // first by _id.
            queryHandler.startQuery(0, null, CacheUris.baseUri,
                null, null, null, android.provider.BaseColumns._ID + " desc");
		}
	}

}
