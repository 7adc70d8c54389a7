package com.obsatix.search.tasks;

import java.io.Serializable;

/** One track a search source found: what the result rows show and what stream/download use. */
public class SongInfo implements Serializable {

	// Shown fields start empty, so a row a source leaves without them (Pleer has no album) still
	// shows.
	public String title = "";
	public String artist = "";
	public String album = "";
	public String size = "";
	/**
	 * Unlike the shown fields above, these start null, so check them before use.
	 */
	public String duration;
	public String url;
	/** The source name (TTDT, JD, GOR, GetTune, Pleer) that TrackResolveTask resolves the url by. */
	public String source;
	public String extra;
	public String detail;
	public String firstUrl;
}
