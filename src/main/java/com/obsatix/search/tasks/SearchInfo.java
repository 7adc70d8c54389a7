package com.obsatix.search.tasks;

import java.io.Serializable;

/** Paging of one result page: the next page's link for the source that sent it (null: last page). */
public class SearchInfo implements Serializable {

	/**
	 * There is one link per source, so paging one source never changes where another resumes.
	 */
	public String ttdtNextPageUrl;
	public String jdNextPageUrl;
	/** GetTune's next page (GOR's in FallbackSearchTask). */
	public String nextPageUrl;
	/** Pleer's next page. */
	public String otherSourceNext;
	/** What the one-source search (StartSearchClickListener) loads next: its page's next link. */
	public String oneSourceNextPageUrl;
}
