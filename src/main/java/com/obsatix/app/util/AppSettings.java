/*
 * Keeps one process-wide object holding a save flag, a duration filter string and the playlist
 * text. load reads the two values from the "setting" preferences and the playlist from the private
 * file ms_list_item, then sets CacheFlags.altMode from the default preferences. save writes the
 * same keys and file back. Until load runs, the fields keep their defaults of false, "0" and null.
 */
package com.obsatix.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obsatix.search.tasks.CacheFlags;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppSettings {

	private static AppSettings instance = null;

	/**
	 * Creation is lazy and runs under the class lock, so concurrent first calls share one
	 * instance; load and save themselves are not synchronized.
	 */
	public static synchronized AppSettings getInstance() {
		if (instance == null) {
			instance = new AppSettings();
		}

		return instance;
	}

	private AppSettings() {
	}

	private boolean saveEnabled;

	void setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
	}

	private String durationFilter = "0";

	public void load(Context context) {
		
		StringBuilder playlistText = new StringBuilder();
		SharedPreferences preferences = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Missing keys default to saving enabled and a filter of "0".
		boolean saveEnabled = preferences.getBoolean("set_issave", true);
		String durationFilter = preferences.getString("set_fliter_duration",
				"0");
		setSaveEnabled(saveEnabled);
		setDurationFilter(durationFilter);
		
		
		try {
			// On first run the file is absent, FileNotFoundException is caught, and the playlist
			// stays empty.
			inputStream = context.openFileInput("ms_list_item");
			byte[] buf = new byte[1024];
			int len = 0;
			// The bytes are decoded once, so a character split between two reads stays whole.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while ((len = inputStream.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			// Decoding uses the platform default charset, the same one getBytes uses when writing,
			// so the text round-trips.
			playlistText.append(bytes.toString());
		} catch (FileNotFoundException e) {
			Logger.logInfo("AAA", "the first use");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// setPlaylist also rewrites the file, so after load ms_list_item holds exactly what was
		// just read, or is created empty on first run.
		setPlaylist(playlistText.toString(), context);

		SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	    String engine = defaultPreferences.getString("engine","2");
	    // Engine "1" maps to altMode 0 and "2", the default, to 1; any other value leaves altMode
	    // unchanged.
	    if(engine.equals("1")){
	    	CacheFlags.altMode= 0 ;
	    }else if(engine.equals("2")){
	    	CacheFlags.altMode= 1;
	    }

	}

	/**
	 * Saves the two preferences synchronously with commit, then writes the playlist. A null
	 * playlist makes getBytes throw NullPointerException, which the IOException catch does not
	 * cover.
	 */
	public void save(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("set_issave", this.saveEnabled);
		editor.putString("set_fliter_duration", this.durationFilter);
		editor.commit();

		try {
			FileOutputStream output = context.openFileOutput("ms_list_item",
					Context.MODE_PRIVATE);
			output.write(getPlaylist().getBytes());
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private FileInputStream inputStream;

	public String getDurationFilter() {
		return durationFilter;
	}

	public void setDurationFilter(String durationFilter) {
		this.durationFilter = durationFilter;
	}

	private String playlist;

	public String getPlaylist() {
		return playlist;
	}

	/**
	 * Stores the text and at once replaces the file's contents with it. A write failure is only
	 * printed, and the in-memory value is kept.
	 */
	public void setPlaylist(String playlist, Context context) {
		this.playlist = playlist;
		try {
			FileOutputStream output = context.openFileOutput("ms_list_item",
					Context.MODE_PRIVATE);
			output.write(getPlaylist().getBytes());
			output.flush();
			output.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
