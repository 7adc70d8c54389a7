package com.obsatix.mmdhoopoe.player.service;

import java.io.Serializable;

/**
 * The current local track as the service reports it (broadcast extra "mInfo", getLastInfo). The
 * service fills the fields off their names: url holds the artist, artist the album and album the
 * file path.
 */
public class TrackInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String title;
	public String url;
	public String artist;
	private String album;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	/** The track's file path (kept in the album field). */
	public String getFilePath() {
		return album;
	}
}
