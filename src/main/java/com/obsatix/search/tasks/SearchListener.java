package com.obsatix.search.tasks;

/**
 * Callbacks for a search: start, each track, page info, end.
 */
public interface SearchListener {

	void onSearchStart();

	void onPage(SearchInfo searchInfo);

	void onTrack(SongInfo songInfo);

	void onSearchFinished();

}
