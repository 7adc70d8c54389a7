/*
 * Shows the "my songs" page with two text tabs, one opening the favourites pager and one the
 * custom pager. Each tab has its own listener that starts the activity from this fragment. The
 * context field is filled in onCreateView and read by both listeners, so it must be set before any
 * tab can be tapped.
 */
package com.obsatix.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsatix.app.util.Logger;

public class MySongsFragment extends Fragment {
    Context context;
    private View rootView;

    public static Fragment newInstance() {
        return new MySongsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("", "iii");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("", "iii");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context stays null until the view is created; both tab listeners build their intents
        // with it.
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.n_activity_mysongs, container, false);
        TextView favoriteTab = (TextView) rootView.findViewById(R.id.n_myfavor);
        TextView customTab = (TextView) rootView.findViewById(R.id.n_mycustom);
        favoriteTab.setOnClickListener(new MyFavoritesClickListener(this));
        customTab.setOnClickListener(new MyCustomClickListener(this));
        return rootView;
    }
}
