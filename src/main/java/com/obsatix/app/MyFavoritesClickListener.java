/*
 * When its tab is tapped, opens the MyFavoritesPager_1 screen, starting the activity from the
 * owning MySongsFragment with that fragment's context.
 */
package com.obsatix.app;

import android.content.Intent;
import android.view.View;

class MyFavoritesClickListener implements View.OnClickListener {
    final MySongsFragment outer;

    MyFavoritesClickListener(MySongsFragment fragment) {
        outer = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(outer.context, MyFavoritesPager_1.class);
        outer.startActivity(intent);
    }
}
