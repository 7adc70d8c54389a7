package com.obsatix.mmdhoopoe.player.service;

import java.io.Serializable;

/**
 * The current local track as the service reports it (broadcast extra "mInfo", getLastInfo).
 */
public class TrackInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String title;
	public String artist;
	public String album;
	/**
	 * Unlike the public tag fields, the path is reached only through its accessors.
	 */
	private String filePath;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/** The track's file path. */
	public String getFilePath() {
		return filePath;
	}
}
