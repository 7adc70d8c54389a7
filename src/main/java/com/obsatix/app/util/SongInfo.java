/*
 * Mutable song record; SearchTask fills only songName and artist.
 */
package com.obsatix.app.util;

public class SongInfo {
	public String songName;
	public String artist;
	public String album;
	public String url;
}
