package com.obsatix.mmdhoopoe.player.data;

/**
 * The song being streamed: its tags, stream URL and, once saved, the file it was stored as, with
 * size and duration.
 */
public class SongInfo {
	private String title;
	private String artist;
	private String albumName;
	private String filePath;
	private String url;
	/**
	 * Sizes are int, so a file past Integer.MAX_VALUE bytes cannot be recorded.
	 */
	private int fileSize;
	private int duration;

	/**
	 * url and filePath start null and fileSize and duration start at 0 until their setters run.
	 */
	public SongInfo(String title, String artist, String albumName) {
		this.title = title;
		this.artist = artist;
		this.albumName = albumName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	/** The file the song is stored as. */
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
}
