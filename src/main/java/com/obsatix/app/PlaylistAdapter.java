/*
 * Builds one row per name in the fragment's playlists list, with a single TextView per row. Rows
 * are recycled through a PlaylistViewHolder kept as each row's tag.
 */
package com.obsatix.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

class PlaylistAdapter extends BaseAdapter {
    private PlaylistViewHolder holder;
    final PlaylistFragment fragment;
    PlaylistAdapter(PlaylistFragment playlistFragment)
    {
        super();
        fragment = playlistFragment;
    }
    @Override
    public int getCount() {
        return fragment.playlists.size();
    }

    /**
     * No item object or id is supplied; the fragment reads names straight from playlists by
     * position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new PlaylistViewHolder(fragment);
            fragment.itemView = LayoutInflater.from(fragment.activity).inflate(R.layout.ms_listview_item, parent,
                    false);
            holder.nameView = (TextView) fragment.itemView.findViewById(R.id.ms_list_item);
            fragment.itemView.setTag(holder);
        } else {
            // A recycled row already carries its holder as tag, so no lookup is needed; the row is
            // also stored in fragment.itemView.
            fragment.itemView = convertView;
            holder = (PlaylistViewHolder) convertView.getTag();
        }
        holder.nameView.setText((CharSequence) fragment.playlists.get(position));
            return fragment.itemView;
    }
}
