package com.obsatix.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter holding a list of track items. It inflates the item views
 * when they need to be displayed and fills them with the rank, title
 * and artist of each track.
 */
class TopTracksAdapter extends BaseAdapter {

    /** Holds the track items shown in the list */
    private final ArrayList items = new ArrayList();
	
    /** Inflation converts XML layout descriptions into a set of views */
    private final LayoutInflater inflater;
	final PopularFragment2 parent;
    
    /**
     * Stores the owning fragment and creates the inflater from the given context.
     */
    public TopTracksAdapter(PopularFragment2 fragment, Context context) {
    	super();
    	this.parent = fragment;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Returns the number of tracks held by the adapter
     */
    public int getCount() {
        // The count always matches the number of tracks added so far; items are only ever
        // appended, never removed.
        return items.size();
    }

    /**
     * Returns the TrackItem at the requested position in the list
     * of tracks held by the adapter.
     */
    public TrackItem getTrack(int position) {
        return ((TrackItem) items.get(position));
    }
    
    /**
     * Returns a unique identifier for each track (currently
     * the position in the list is reused).
     */
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to its slot in the list rather than to a
        // particular track.
        return position;
    }
    
    public Object getItem(int position){
    	return getTrack(position);
    }
    
    /**
     * Supplies a view that shows the data for a specific track item.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            // Passing false keeps the inflated row detached so the list view can attach it itself,
            // while the parent still supplies the layout parameters.
            v = inflater.inflate(R.layout.toptracks_item, parent, false);
        } else {
            v = convertView;
        }

        final TrackItem entity = (TrackItem) items.get(position);
        final View resultImage = v.findViewById(R.id.Image);
        // Rows never show the image, and a recycled row is hidden again here too.
        resultImage.setVisibility(View.GONE);

        final TextView rankText = (TextView) v.findViewById(R.id.Rank);
        // The rank is 1-based, so the track at position 0 shows "1. ".
        rankText.setText(position + 1 + ". ");

        final TextView titleText = (TextView) v.findViewById(R.id.Title);
        titleText.setText(entity.title);

        final TextView artistText = (TextView) v.findViewById(R.id.Artist);
        artistText.setText(entity.artist);
        
        return v;
    }	
    
    /**
     * Adds a new track to the list adapter.
     */
    public void addTrack(TrackItem track) {
        items.add(track);
        // Listeners are told after every single add, so adding many tracks redraws the list once
        // per track.
        notifyDataSetChanged();
    }
}
