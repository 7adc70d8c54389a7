package com.obsatix.app;

public class TrackItem {
	
	
    /* Title and artist name of the track */ 
    public String title;
    public String artist;
    
    final PopularFragment2 parent;
    
    public TrackItem(PopularFragment2 fragment){
    	this.parent = fragment;
    	// Title and artist start empty rather than null, so a row shows blank text until they are
    	// set.
    	title = "";
    	artist = "";
    	
    }
	
}
